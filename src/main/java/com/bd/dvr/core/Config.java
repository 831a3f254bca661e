package com.bd.dvr.core;

import android.Manifest;

public final class Config {

    public static final boolean USE_USB_DEVICE = true;
    public static final boolean USE_IP_DEVICE = false;
    public static final boolean USE_FILE_DEVICE = true;

    /**
     * The device file names DeviceUtils looks for, each with the index it hands to the native side.
     */
    public static final String DEVICE_JSON = "{\"akfile\":0,\"arfile\":0,\"yzfile\":1,\"yrfile\":1,\"jrfile\":2,\"elene\":0}";

    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
