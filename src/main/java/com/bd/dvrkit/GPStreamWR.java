/*
 * Carries raw bytes between the app and one USB accessory as a process-wide singleton. init stores
 * the context and callback and registers a receiver for permission, attach and detach broadcasts;
 * open then asks for permission if needed, waits on mSync until the receiver wakes it, and opens
 * the accessory's descriptor as one output and one input stream. WriteData passes bytes straight
 * to the output stream, while ReadData pulls them through a 128 KiB receive buffer refilled one
 * stream read at a time. I/O failures and attach or detach of the open accessory reach the caller
 * through IGPStreamWRCallback.lost; close drops the streams and buffer state, and release
 * unregisters the receiver.
 */
package com.bd.dvrkit;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class GPStreamWR implements IGPStreamWR {
    private static final String MANUFACTURER = "Tortenia";
    private static final String MODEL = "LookInside1.";

    /**
     * Built from the class name and this instance's hash code; the same string names the
     * PendingIntent's broadcast and the receiver's filter, so this instance recognises its own
     * permission answers.
     */
    private final String ACTION_USB_PERMISSION = getClass().getName() + "." + hashCode();
    /**
     * Monitor on which open waits for a permission answer; the receiver calls notifyAll on it for
     * permission, detach and attach events of the accessory being opened.
     */
    private final Object mSync = new Object();
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbAccessory usbAccessory;
            String action = intent.getAction();
            // Events for any accessory other than mUsbAccessory are ignored. The granted flag is
            // only logged; open learns the outcome by calling hasPermission again after it wakes.
            if (ACTION_USB_PERMISSION.equals(action)) {
                usbAccessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                if (usbAccessory != null && usbAccessory.equals(mUsbAccessory)) {
                    boolean b = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                    MyLog.i("IDvr", b ? "granted true" : "granted false");
                    synchronized (mSync) {
                        mSync.notifyAll();
                    }
                }
            } else if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
                usbAccessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                if (usbAccessory != null && usbAccessory.equals(mUsbAccessory)) {
                    MyLog.i("IDvr", "detached");
                    synchronized (mSync) {
                        mSync.notifyAll();
                    }
                    // lost fires only while a descriptor is open, so a detach during the
                    // permission wait only wakes open.
                    if (mParcelFileDescriptor != null && mCallback != null) {
                        mCallback.lost(0);
                    }
                }
            } else if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(action)) {
                usbAccessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                if (usbAccessory != null && usbAccessory.equals(mUsbAccessory)) {
                    MyLog.i("IDvr", "attached");
                    synchronized (mSync) {
                        mSync.notifyAll();
                    }
                    if (mParcelFileDescriptor != null && mCallback != null) {
                        mCallback.lost(1);
                    }
                }
            }
        }
    };
    private Context mContext;
    private UsbManager mUsbManager;
    private PendingIntent mPendingIntent;
    private UsbAccessory mUsbAccessory;
    private IGPStreamWRCallback mCallback;
    private ParcelFileDescriptor mParcelFileDescriptor;
    private FileOutputStream mOutputStream;
    private FileInputStream mInputStream;

    /**
     * Receive buffer of 0x20000 (131072) bytes: m_i32RxSize is how many bytes the last stream read
     * stored, m_i32RxIndex the next byte not yet handed out.
     */
    private byte[] m_RxBuffer = new byte[0x20000];
    private int m_i32RxSize = 0;
    private int m_i32RxIndex = 0;

    private GPStreamWR() {
    }

    /**
     * Holder-class singleton: the JVM creates the instance once, on first access to the holder,
     * under class-initialisation locking.
     */
    public static IGPStreamWR getInstance() {
        return GPStreamWRHolder.INSTANCE;
    }

    /**
     * Scans the currently attached accessories and returns the first whose manufacturer and model
     * equal the two constants, or null if the list is null, empty or has no match.
     */
    public static UsbAccessory getUsbAccessory(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbAccessory[] list = usbManager.getAccessoryList();
        if (list != null && list.length > 0) {
            for (UsbAccessory item : list) {
                if (MANUFACTURER.equals(item.getManufacturer()) && MODEL.equals(item.getModel())) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Does nothing until init has supplied a context; otherwise it sets mUsbManager and
     * mPendingIntent, which open relies on.
     */
    private void register() {
        if (mContext != null) {
            mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
            // From Android 12 a PendingIntent must declare mutability; FLAG_MUTABLE lets the system
            // add the accessory and the answer to it, and the app's package keeps it explicit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                mPendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName()), PendingIntent.FLAG_MUTABLE);
            } else {
                mPendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
            filter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);

            // The registerReceiver overload taking flags exists only from API 26, so older
            // versions use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                mContext.registerReceiver(mBroadcastReceiver, filter);
            }
        }
    }

    private void unregister() {
        // Mirrors register: without a context nothing was registered, so nothing is unregistered.
        if (mContext != null) {
            mContext.unregisterReceiver(mBroadcastReceiver);

            mPendingIntent = null;
            mUsbManager = null;
        }
    }

    @Override
    public void init(Context context, IGPStreamWRCallback callback) {
        mContext = context;
        mCallback = callback;

        register();
    }

    @Override
    public void release() {
        unregister();
    }

    @Override
    public boolean open(UsbAccessory usbAccessory) {
        mUsbAccessory = usbAccessory;
        if (!mUsbManager.hasPermission(mUsbAccessory)) {
            MyLog.i("IDvr", "request permission");
            mUsbManager.requestPermission(mUsbAccessory, mPendingIntent);
            // Block until the receiver reports the permission result
            synchronized (mSync) {
                try {
                    mSync.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            }
        }

        if (mUsbManager.hasPermission(mUsbAccessory)) {
            mParcelFileDescriptor = mUsbManager.openAccessory(mUsbAccessory);
            if (mParcelFileDescriptor != null) {
                MyLog.i("IDvr", "open success");

                // Both streams share one descriptor owned by mParcelFileDescriptor; close shuts
                // all three.
                FileDescriptor fileDescriptor = mParcelFileDescriptor.getFileDescriptor();
                mOutputStream = new FileOutputStream(fileDescriptor);
                mInputStream = new FileInputStream(fileDescriptor);
                return true;
            } else {
                MyLog.i("IDvr", "open failed");
                mUsbAccessory = null;
                return false;
            }
        } else {
            mUsbAccessory = null;
            return false;
        }
    }

    @Override
    public void close() {
        if (mInputStream != null) {
            try {
                mInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                mInputStream = null;
            }
        }
        if (mOutputStream != null) {
            try {
                mOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                mOutputStream = null;
            }
        }
        if (mParcelFileDescriptor != null) {
            try {
                mParcelFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                mParcelFileDescriptor = null;
            }
        }
        mUsbAccessory = null;
        m_i32RxSize = 0;
        m_i32RxIndex = 0;
    }

    @Override
    public int WriteData(byte[] data, int countLength, int countTime) {
        Log.i("zzz", "W: [" + data.length + ", " + countLength + "] " + new String(data, 0, countLength));
        StringBuilder builder = new StringBuilder("W: {");
        for (int i = 0; i < countLength; i++) {
            String str = Integer.toHexString(data[i] & 0xFF);
            builder.append("(byte) ").append(str.length() == 1 ? "(0x0" : "(0x").append(str).append(" & 0xff), ");
        }
        Log.i("zzz", builder.append("}").toString());
        write(data, countLength);
        return 0;
    }

    @Override
    public int ReadData(byte[] data, int length, int countTime) {
        int readLength = 0;
        int count = length;
        while (count > 0) {
            int len = read(data, readLength, count, countTime);
            if (len > 0) {
                readLength += len;
                count -= len;
            } else {
                break;
            }
        }

        StringBuilder builder = new StringBuilder();
        builder.append("R: [" + data.length + ", " + length + "] {");
        for (int i = 0; i < length; i++) {
            String str = Integer.toHexString(data[i] & 0xFF);
            builder.append(str.length() == 1 ? "0" : "").append(str).append(", ");
        }
        Log.i("zzz", builder.append("}").toString());
        return readLength;
    }

    private void write(byte[] data, int length) {
        // These checks make writes no-ops after close or after a failure cleared mUsbAccessory; an
        // IOException clears it, so later reads and writes stop until the next open.
        if (mUsbAccessory != null && mOutputStream != null) {
            try {
                mOutputStream.write(data, 0, length);
            } catch (IOException e) {
                mUsbAccessory = null;
                if (mCallback != null) {
                    mCallback.lost(-1);
                }
            }
        }
    }

    /**
     * Returns up to length bytes, first from what remains buffered and, if that runs out, from at
     * most one fresh stream read; countTime is not used.
     */
    private int read(byte[] data, int offset, int length, int countTime) {
        int ret = 0;
        if (mUsbAccessory != null && mInputStream != null) {
            int i32Size = m_i32RxSize - m_i32RxIndex;
            int count = length;
            // Example: with 10 bytes buffered and length 25, those 10 are copied and the buffer is
            // refilled; if the stream delivers 100 bytes the next 15 are copied, giving 25 with
            // m_i32RxIndex at 15.
            if (length > i32Size) {
                if (i32Size > 0) {
                    System.arraycopy(m_RxBuffer, m_i32RxIndex, data, offset, i32Size);
                    count -= i32Size;
                    m_i32RxIndex += i32Size;
                    offset += i32Size;
                    ret += i32Size;
                }
                // Refills only when every buffered byte has been handed out, so no unread byte is
                // overwritten; the stream read may return fewer bytes than the buffer holds.
                if (m_i32RxIndex == m_i32RxSize) {
                    try {
                        m_i32RxSize = mInputStream.read(m_RxBuffer);
                        i32Size = m_i32RxSize;
                        m_i32RxIndex = 0;
                    } catch (IOException e) {
                        ret = 0;
                        mUsbAccessory = null;
                        if (mCallback != null) {
                            mCallback.lost(-1);
                        }
                    }
                }
            }

            // Caps the copy at what is available, so a short refill yields a short result and
            // ReadData asks again.
            if (count > i32Size) {
                count = i32Size;
            }
            if (count > 0) {
                System.arraycopy(m_RxBuffer, m_i32RxIndex, data, offset, count);
                m_i32RxIndex += count;
                ret += count;
            }
        }
        return ret;
    }

    private final static class GPStreamWRHolder {
        private static final GPStreamWR INSTANCE = new GPStreamWR();
    }

}
