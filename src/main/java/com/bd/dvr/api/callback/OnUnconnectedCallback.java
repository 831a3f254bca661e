/*
 * Listener for the unconnected event; AbstractDvrCallback supplies an empty default.
 */
package com.bd.dvr.api.callback;

import com.bd.dvr.api.IDvr;

/**
 * Unconnected state trigger
 **/
public interface OnUnconnectedCallback{
    
    void onUnconnected(IDvr dvr);
}
