/*
 * The version arrives as one String; AbstractDvrCallback leaves this method abstract.
 */
package com.bd.dvr.api.callback;

import com.bd.dvr.api.IDvr;

/**
 * Firmware Version trigger
 **/
public interface OnFirmwareVersionCallback{
    void onFirmwareVersion(IDvr dvr, String versions);
}
