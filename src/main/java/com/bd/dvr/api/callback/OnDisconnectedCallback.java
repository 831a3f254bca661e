/*
 * Listener for the disconnected event; AbstractDvrCallback supplies an empty default.
 */
package com.bd.dvr.api.callback;

import com.bd.dvr.api.IDvr;

/**
 * Disconnected state trigger
 **/
public interface OnDisconnectedCallback{
    
    void onDisconnected(IDvr dvr);
}
