/*
 * The GUID arrives as a String; AbstractDvrCallback leaves this method abstract.
 */
package com.bd.dvr.api.callback;

import com.bd.dvr.api.IDvr;

/**
 * GUID trigger
 **/
public interface OnGUIDCallback{
    void onGUID(IDvr dvr, String guid);
}
