/*
 * The resolution arrives as a String; AbstractDvrCallback leaves this method abstract.
 */
package com.bd.dvr.api.callback;

import com.bd.dvr.api.IDvr;

/**
 * Resolution trigger
 **/
public interface OnResolutionCallback{
    void onResolution(IDvr dvr, String resolution);
}
