/*
 * Passes a DvrStatus with its IDvr; AbstractDvrCallback leaves this method abstract.
 */
package com.bd.dvr.api.callback;

import com.bd.dvr.api.DvrStatus;
import com.bd.dvr.api.IDvr;

/**
 * Current Status trigger
 **/
public interface OnStatusCallback{
    void onStatus(IDvr dvr, DvrStatus status);
}
