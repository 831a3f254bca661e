/*
 * Passes a DvrState with its IDvr; AbstractDvrCallback's default body ignores it.
 */
package com.bd.dvr.api.callback;

import com.bd.dvr.api.DvrState;
import com.bd.dvr.api.IDvr;

/**
 * State trigger
 **/
public interface OnStateCallback{
    
    void onState(IDvr dvr, DvrState state);
}
