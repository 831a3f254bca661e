/*
 * Listener for the destroyed event; AbstractDvrCallback's default body does nothing.
 */
package com.bd.dvr.api.callback;

import com.bd.dvr.api.IDvr;

/**
 * Destroyed state trigger
 **/
public interface OnDestroyedCallback{
    
    void onDestroyed(IDvr dvr);
}
