/*
 * Passes a DvrSetting with its IDvr; AbstractDvrCallback leaves this method abstract.
 */
package com.bd.dvr.api.callback;

import com.bd.dvr.api.DvrSetting;
import com.bd.dvr.api.IDvr;

/**
 * Current Setting trigger
 **/
public interface OnSettingCallback{
    void onSetting(IDvr dvr, DvrSetting setting);
}
