/*
 * Listener for the disconnecting event; AbstractDvrCallback supplies an empty default.
 */
package com.bd.dvr.api.callback;

import com.bd.dvr.api.IDvr;

/**
 * Disconnecting state trigger
 **/
public interface OnDisconnectingCallback{
    
    void onDisconnecting(IDvr dvr);
}
