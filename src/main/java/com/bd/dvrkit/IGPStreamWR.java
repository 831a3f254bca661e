/*
 * Declares a byte channel over a USB accessory: init, then open, then WriteData and ReadData, then
 * close and release.
 */
package com.bd.dvrkit;

import android.content.Context;
import android.hardware.usb.UsbAccessory;

public interface IGPStreamWR {

    void init(Context context, IGPStreamWRCallback callback);

    void release();

    boolean open(UsbAccessory usbAccessory);

    void close();

    int WriteData(byte[] src, int countLength, int countTime);

    int ReadData(byte[] src, int countLength, int countTime);
}
