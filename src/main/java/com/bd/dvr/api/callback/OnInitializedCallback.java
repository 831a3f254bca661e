/*
 * Listener for the initialized event; AbstractDvrCallback's default body does nothing.
 */
package com.bd.dvr.api.callback;

import com.bd.dvr.api.IDvr;

/**
 * Initialized state trigger
 **/
public interface OnInitializedCallback{
    
    void onInitialized(IDvr dvr);
}
