/*
 * Listener for the connected event; AbstractDvrCallback gives it an empty default body.
 */
package com.bd.dvr.api.callback;

import com.bd.dvr.api.IDvr;

/**
 * Connected state trigger
 **/
public interface OnConnectedCallback{
    
    void onConnected(IDvr dvr);
}
