/*
 * Receives notifications from an IDvr about connection progress, initialization, status changes
 * and preview attach, detach and running state; every method gets the device that raised it.
 */
package com.bd.dvrkit;

/**
 * 行车记录仪回调
 */

public interface IDvrCallback {
    void onConnected(IDvr dvr);

    void onDisconnected(IDvr dvr);

    void onConnecting(IDvr dvr);

    void onDisconnecting(IDvr dvr);

    void onInitialized(IDvr dvr, boolean update);

    void onUnconnected(IDvr dvr);

    void onDvrStatus(IDvr dvr);

    void onPreviewAttached(IDvr dvr);

    void onPreviewDetached(IDvr dvr);

    void onPreviewRunning(IDvr dvr, boolean isRunning);
}
