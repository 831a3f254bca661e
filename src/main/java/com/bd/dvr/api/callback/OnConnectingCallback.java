/*
 * Listener for the connecting event; AbstractDvrCallback's default body does nothing.
 */
package com.bd.dvr.api.callback;

import com.bd.dvr.api.IDvr;

/**
 * Connecting state trigger
 **/
public interface OnConnectingCallback{
    
    void onConnecting(IDvr dvr);
}
