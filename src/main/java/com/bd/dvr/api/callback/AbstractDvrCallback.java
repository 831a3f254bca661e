/*
 * Gives empty bodies to twelve of the nineteen IDvrCallback methods, so a subclass overrides only
 * the events it needs. The seven for status, firmware version, firmware edition, GUID, setting,
 * playing and resolution get no body here and stay abstract, so every concrete subclass must still
 * implement them.
 */
package com.bd.dvr.api.callback;

import com.bd.dvr.api.DvrFile;
import com.bd.dvr.api.DvrState;
import com.bd.dvr.api.IDvr;

import java.util.List;

/**
 * The suppressions only silence IDE warnings about the empty, public and unused members below.
 */
@SuppressWarnings({"unused", "WeakerAccess", "EmptyMethod"})
public abstract class AbstractDvrCallback implements IDvrCallback {
    @Override
    public void onDestroyed(IDvr dvr) {

    }
    
    @Override
    public void onPermissions(IDvr dvr, String[] permissions) {
        
    }

    @Override
    public void onUnconnected(IDvr dvr) {

    }

    @Override
    public void onConnecting(IDvr dvr) {

    }

    @Override
    public void onConnected(IDvr dvr) {

    }

    @Override
    public void onDisconnecting(IDvr dvr) {

    }

    @Override
    public void onDisconnected(IDvr dvr) {

    }

    @Override
    public void onInitialized(IDvr dvr) {

    }

    @Override
    public void onState(IDvr dvr, DvrState state) {

    }

    @Override
    public void onLoadPlayback(IDvr dvr, List<DvrFile> playbacks) {

    }

    @Override
    public void onDownloadThumbnail(IDvr dvr, int current, int total) {

    }

    @Override
    public void onDownloadFile(IDvr dvr, int current, int total) {

    }
}
