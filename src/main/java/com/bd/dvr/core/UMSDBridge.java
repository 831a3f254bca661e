/*
 * Finds a DVR file on a USB mass-storage device through libaums, then reads from or writes to it
 * at one shared byte offset. open must run first. It matches the given UsbDevice against the
 * devices libaums reports, sets up the first partition and searches it for a file that
 * DeviceUtils.isDvrName accepts. The device, chunk size and a zero offset are kept only when such
 * a file is found. seek sets the offset that read advances and write uses, and close releases both
 * the file and the device.
 */
package com.bd.dvr.core;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.partition.Partition;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * 通过libaums桥接USB大容量存储设备上DVR文件的读写
 */
public class UMSDBridge {
    private static final String TAG = "MyLib";
    private static final int BLOCK_SIZE = 512; /* Block size */

    private Context mContext;
    private UsbMassStorageDevice mUsbMassStorageDevice;
    private UsbFile mUsbFile;
    /**
     * Chunk size of the mounted file system, recorded by open; it stays 0 until an open succeeds.
     */
    private int mChunkSize;
    /**
     * Byte position in the file for the next read or write; open resets it to 0, seek sets it, and
     * only read advances it.
     */
    private int mOffset;


    public UMSDBridge(Context context) {
        this.mContext = context;
    }

    public void open(UsbDevice usbDevice) {
        UsbMassStorageDevice ums = null;
        // Only a device whose UsbDevice equals the given one is used; if none matches, open does
        // nothing and the bridge stays unavailable.
        UsbMassStorageDevice[] userUsbStorages = UsbMassStorageDevice.getMassStorageDevices(mContext);
        for (UsbMassStorageDevice usm : userUsbStorages){
            if (usm.getUsbDevice().equals(usbDevice)){
                ums = usm;
                break;
            }
        }
        if (ums != null) {
            //init Usb Mass Storage Device
            MyLog.i(TAG, "======== init begin");
            long startMills = System.currentTimeMillis();
            try {
                // Partitions are listed only after init has run on the device.
                ums.init();
                //we always use the first partition of the device
                List<Partition> partitions = ums.getPartitions();
                // With no partitions, or no DVR file found, the device is closed again and no
                // field is set, so isAvailable stays false.
                if (!partitions.isEmpty()) {
                    FileSystem currentFs = partitions.get(0).getFileSystem();
                    long capacity = currentFs.getCapacity(); /* Capacity */
                    long occupiedSpace = currentFs.getOccupiedSpace(); /* Occupied Space */
                    long freeSpace = currentFs.getFreeSpace(); /* Free Space */
                    int chunkSize = currentFs.getChunkSize(); /* Chunk size */
                    MyLog.i(TAG, "======== [capacity = " + capacity + ", occupiedSpace = " + occupiedSpace + ", freeSpace = " + freeSpace + ", chunkSize = " + chunkSize + "]");
                    //查找UsbFile
                    searchUsbFile(currentFs.getRootDirectory());
                    if (mUsbFile != null) {
                        mUsbMassStorageDevice = ums;
                        mChunkSize = chunkSize;
                        mOffset = 0;
                    } else {
                        ums.close();
                    }
                } else {
                    ums.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                MyLog.i(TAG, "======== init error: " + e.getMessage());
                ums.close();
            }
            long endMills = System.currentTimeMillis();
            MyLog.i(TAG, "======== init end: " + (endMills - startMills) + " ms. [" + (mUsbFile != null ? (mUsbFile.getAbsolutePath() + " = " + mUsbFile.getLength()) : "") + "]");
        }
    }

    /**
     * Rounds n up to the next multiple of align, which must be a power of two for the mask to
     * work; e.g. align(1000, 512) = 1511 & ~511 = 1024.
     */
    private static int align(int n, int align) {
        return ((n + align -1) & (~(align - 1)));
    }

    /**
     * File and device are closed in separate try blocks, so a failure closing one still clears its
     * field and lets the other close.
     */
    public void close() {
        if (mUsbFile != null){
            try {
                mUsbFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mUsbFile = null;
            }
        }

        if (mUsbMassStorageDevice != null){
            try {
                mUsbMassStorageDevice.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mUsbMassStorageDevice = null;
            }
        }
    }

    public boolean isAvailable() {
        return mUsbMassStorageDevice != null && mUsbFile != null;
    }

    /**
     * Drops only the file reference; the device stays open, isAvailable turns false, and read and
     * write return early.
     */
    public void exit() {
        mUsbFile = null;
    }

    public String getDeviceName() {
        return isAvailable() ? mUsbFile.getAbsolutePath() : "";
    }

    public int getDeviceSize() {
        // The long file length is cast to int, which holds exactly only for files under 2 GiB.
        return isAvailable() ? (int)mUsbFile.getLength() : 0;
    }

    public int getChunkSize() {
        return mChunkSize;
    }

    /**
     * Only stores the position; it is not checked against the file length here.
     */
    public void seek(int offset) {
        mOffset = offset;
    }

    /**
     * Scratch buffer reused across reads; it is replaced when smaller than the requested chunk
     * size and never shrunk.
     */
    private byte[] mBuffer;
    /**
     * Reads whole chunks of chunkSize bytes from mOffset into buffer until at least len bytes are
     * in, sleeping delay ms between chunks. The result is a multiple of chunkSize and can exceed
     * len: len 1000 with chunkSize 512 reads two chunks and returns 1024, so buffer must hold len
     * rounded up to chunkSize. An I/O error or interrupt ends the loop early with the count so
     * far; with no file open the result is 0.
     */
    public int read(byte[] buffer, int len, int chunkSize, int delay) {
        if (mUsbFile != null) {
            if (mBuffer == null || mBuffer.length < chunkSize) {
                mBuffer = new byte[chunkSize];
            }
            int readedTotalLen = 0;
            while (readedTotalLen < len) {
                try {
                    mUsbFile.read(mOffset, ByteBuffer.wrap(mBuffer, 0, chunkSize));
                    System.arraycopy(mBuffer, 0, buffer, readedTotalLen, chunkSize);
                    readedTotalLen += chunkSize;
                    mOffset += chunkSize;
                    if (readedTotalLen < len) {
                        if (delay > 0) {
                            try {
                                Thread.sleep(delay);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                // Restores the interrupt flag so callers up the stack still see
                                // that the thread was interrupted.
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
            return readedTotalLen;
        } else {
            return 0;
        }
    }

    /**
     * Writes the first len bytes of data at mOffset without advancing it, so writes to different
     * positions need a seek in between; I/O errors are only logged.
     */
    public void write(byte[] data, int len) {
        if (mUsbFile != null) {
            try {
                mUsbFile.write(mOffset, ByteBuffer.wrap(data, 0,  len));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Searches a fixed layout: a DVR-named file directly in the root, or one in Android/data/<this
     * app's package>/, with names matched case-insensitively. Root entries are taken in listing
     * order and each nested loop breaks once mUsbFile is set, so the first match wins. A root file
     * listed before the Android directory beats one inside it. Any exception ends the search and
     * leaves mUsbFile as it was.
     */
    private void searchUsbFile(UsbFile root) {
        long startMills = System.currentTimeMillis();
        try {
            for (UsbFile file : root.listFiles()) { // Android/data/<package>/*
                if (file.isDirectory()) {
                    if ("Android".equalsIgnoreCase(file.getName())) { // Android
                        for (UsbFile data : file.listFiles()) { // data
                            if (data.isDirectory() && "data".equalsIgnoreCase(data.getName())) {
                                for (UsbFile packageName : data.listFiles()) { // 应用包名目录
                                    if (packageName.isDirectory() && mContext.getPackageName().equalsIgnoreCase(packageName.getName())) {
                                        for (UsbFile usbFile : packageName.listFiles()) { // DVR文件
                                            if (!usbFile.isDirectory() && DeviceUtils.isDvrName(usbFile.getName())) {
                                                mUsbFile = usbFile;
                                                break;
                                            }
                                        }
                                        if (mUsbFile != null) {
                                            break;
                                        }
                                    }
                                }
                                if (mUsbFile != null) {
                                    break;
                                }
                            }
                        }
                        if (mUsbFile != null){
                            break;
                        }
                    }
                } else {
                    if (DeviceUtils.isDvrName(file.getName())){
                        mUsbFile = file;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
