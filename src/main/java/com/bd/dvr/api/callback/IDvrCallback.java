/*
 * Gathers all nineteen single-event listener interfaces into one type, so one object receives
 * connection lifecycle, state, status, playback list, download progress, firmware, GUID, setting,
 * playing and resolution events from an IDvr. The redeclared methods add no new contract; they
 * only repeat the inherited signatures in one place.
 */
package com.bd.dvr.api.callback;

import com.bd.dvr.api.DvrFile;
import com.bd.dvr.api.DvrSetting;
import com.bd.dvr.api.DvrState;
import com.bd.dvr.api.DvrStatus;
import com.bd.dvr.api.IDvr;

import java.util.List;

/**
 * A direct implementor must write all nineteen methods; extending AbstractDvrCallback leaves seven
 * of them to write.
 */
public interface IDvrCallback extends OnDestroyedCallback, OnPermissionsCallback, OnUnconnectedCallback, OnConnectingCallback, OnConnectedCallback, OnDisconnectingCallback, OnDisconnectedCallback, OnInitializedCallback, OnStateCallback, OnStatusCallback, OnLoadPlaybackCallback, OnDownloadThumbnailCallback, OnDownloadFileCallback, OnFirmwareVersionCallback, OnFirmwareEditionCallback, OnGUIDCallback, OnSettingCallback, OnPlayingCallback, OnResolutionCallback{
    @Override
    void onConnected(IDvr dvr);

    @Override
    void onConnecting(IDvr dvr);

    @Override
    void onDestroyed(IDvr dvr);

    @Override
    void onDisconnected(IDvr dvr);

    @Override
    void onDisconnecting(IDvr dvr);

    /**
     * The current and total arguments follow OnDownloadFileCallback's contract: the amount
     * downloaded so far and the whole size.
     */
    @Override
    void onDownloadFile(IDvr dvr, int current, int total);

    @Override
    void onDownloadThumbnail(IDvr dvr, int current, int total);

    @Override
    void onFirmwareEdition(IDvr dvr, String editions);

    @Override
    void onFirmwareVersion(IDvr dvr, String versions);

    @Override
    void onGUID(IDvr dvr, String guid);

    @Override
    void onInitialized(IDvr dvr);

    @Override
    void onLoadPlayback(IDvr dvr, List<DvrFile> playbacks);

    @Override
    void onPermissions(IDvr dvr, String[] permissions);

    /**
     * This is the only event that carries no IDvr, so the receiver cannot tell from the arguments
     * which instance sent it.
     */
    @Override
    void onPlaying(int left, int right, int max);

    @Override
    void onResolution(IDvr dvr, String resolution);

    @Override
    void onSetting(IDvr dvr, DvrSetting setting);

    @Override
    void onState(IDvr dvr, DvrState state);

    @Override
    void onStatus(IDvr dvr, DvrStatus status);

    @Override
    void onUnconnected(IDvr dvr);
}
