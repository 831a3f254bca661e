/*
 * The edition arrives as one String; AbstractDvrCallback leaves this method abstract.
 */
package com.bd.dvr.api.callback;

import com.bd.dvr.api.IDvr;

/**
 * Firmware Edition trigger
 **/
public interface OnFirmwareEditionCallback{
    void onFirmwareEdition(IDvr dvr, String editions);
}
