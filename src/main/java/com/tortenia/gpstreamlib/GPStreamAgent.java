/*
 * Connects a native streaming library to Java: the library is loaded when the class loads, and
 * native methods send commands to a device for settings, mode, file lists, downloads and playback.
 * In the other direction, the public non-native methods forward each event to the registered
 * GPStreamAgentCallback and route raw reads and writes to the registered IGPStreamWR, returning 0
 * when none is set. The private constructor records the single instance in a static field, and
 * getInstance returns that field, which is null until an instance exists.
 */
package com.tortenia.gpstreamlib;

import android.util.Log;

import com.bd.dvrkit.IGPStreamWR;

public class GPStreamAgent {

  /**
   * Result codes for opening a device; fromInt returns null for any code outside 0 to 4.
   */
  public enum OpenStatus {
    CONNECTED(0),               /* Successfully connected and open the device */
    REQUESTING_PERMISSION(1),   /* Waiting for permission from the client */
    UNKNOWN_ACCESSORY(2),       /* Connected accessory is unknown*/
    NO_ACCESSORY(3),            /* No Accessory was found*/
    NO_PARCEL(4);               /* The accessory parcel is not installed into mobile*/
    private final int value;

    private OpenStatus(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }

    public static OpenStatus fromInt(int value) {
      for (OpenStatus status : OpenStatus.values()) {
        if (status.getValue() == value) {
          return status;
        }
      }

      return null;
    }
  }

  public static final int STATUS_STOPPED = 0;
  public static final int STATUS_WAITING = 1;
  public static final int STATUS_READY = 2;
  public static final int STATUS_STARTTRANSFER = 3;

  /**
   * Command type codes, also reused further down as sub-command values for naSendDownloadFile.
   */
  public static final int E_SDCommandType_AuthDevice = 0x0;
  public static final int E_SDCommandType_DeviceInfo = 0x1;
  public static final int E_SDCommandType_StreamingData = 0x2;
  //Streaming setting
  public static final int E_SDCommandType_GetSettings = 0x3;
  public static final int E_SDCommandType_SetSettings = 0x4;

  public static final int E_SDCommandType_UploadFile = 0x5;

  public static final int E_SDCommandType_DownloadFile = 0x6;
  public static final int E_SDCommandType_FilelistCmd = 0x7;
  public static final int E_SDCommandType_SetMode = 0x8;
  public static final int E_SDCommandType_Playback = 0x9;
  public static final int E_SDCommandType_VendorCommnad = 0xFFFF;


  /**
   * Playback sub-commands passed to naSendPlayback by the wrappers at the end of the class.
   */
  public static final int E_Playback_Start = 0x0;
  public static final int E_Playback_Pause = 0x1;
  public static final int E_Playback_Stop = 0x2;
  public static final int E_Playback_Seek = 0x3;
  public static final int E_Playback_Delete = 0x4;
  public static final int E_Playback_Exit = 0x5;

  public static final int E_DeviceMode_Filelist = 0x0;
  public static final int E_DeviceMode_MainFront = 0x1;
  public static final int E_DeviceMode_MainRear = 0x2;
  public static final int E_DeviceMode_HalfHalf = 0x3;
  public static final int E_DeviceMode_USB = 0x4;

  /**
   * Stream states with fixed codes 0 to 2; unlike OpenStatus, it has no lookup from an int.
   */
  public enum E_StreamStatus {
    E_StreamStatus_Start(0x0),
    E_StreamStatus_Pause(0x1),
    E_StreamStatus_Stop(0x2);
    private final int value;

    private E_StreamStatus(int value) {
      this.value = value;
    }


    public int getValue() {
      return value;
    }
  }

  public native byte[] naGetFileExtraInfo(int iIndex);

  public native int naGetFileIndex(int iIndex);

  public native int naGetFileSize(int iIndex);

  public native int naSendDownloadFile(int index, int command);

  public native String naGetFileName(int iIndex);

  public native boolean naGetFileTime(int iIndex, byte[] FileTime);

  public native int naSendPlayback(int command, int fileindex, long position);//command=E_Playback

  public native int naSendGetFullFileList();

  public native void naSetDownloadPath(String path);

  /**
   * Start, stop and the running check are static, so they can be called without an instance.
   */
  public static native boolean naStart(); //start GPStream by native

  public static native boolean naStop(); //stop GPStream by native

  public static native boolean naIsRunning(); //is GPStream by native Running?

  public static native boolean naAbortCommand(short ucCommand);

  public static native short naSendVendorCommand(byte[] in, byte[] out);

  public static native int naSendSetMode(int cmd);

  public static native short naSendSetSettings(int sub_command, String value);//param=string

  public static native short naSendGetSettings(int sub_command);

  public static native short naSendStreamingDataCommand(int subCmd, int data);

  /**
   * Set only by the private constructor, so the most recently created instance wins.
   */
  private static GPStreamAgent m_Instance;
  private static final String TAG = "GPStreamAgent";
  private GPStreamAgentCallback mGPStreamAgentCallback;
  /**
   * Transport used by ReadData and WriteData; while it is null, both report 0 bytes.
   */
  private IGPStreamWR mGPStreamWR;

  private GPStreamAgent() {
    m_Instance = this;
  }

  public static GPStreamAgent getInstance() {
    return m_Instance;
  }

  static {
    // A missing library is logged and not rethrown, so the class still loads, but any native call
    // then fails with UnsatisfiedLinkError.
    try {
      Log.i(TAG, "Trying to load GPStream.so ...");
      System.loadLibrary("GPStream");
    } catch (UnsatisfiedLinkError e) {
      Log.e(TAG, "Cannot load GPStream.so ...");
      e.printStackTrace();
    }
  }

  public void setGPStreamWR(IGPStreamWR gpstreamWR) {
    mGPStreamWR = gpstreamWR;
  }

  public void setGPStreamAgentCallback(GPStreamAgentCallback gpStreamAgentCallback) {
    mGPStreamAgentCallback = gpStreamAgentCallback;
  }

  /**
   * Connect, CloseDevice and GetLastError always return 0 and change no state.
   */
  public int Connect() {
    return 0;
  }

  public int CloseDevice() {
    return 0;
  }

  public int GetLastError() {
    int result = 0;
    return result;
  }

  /**
   * Forwards to the transport and returns its count; without a transport nothing is written and 0
   * is returned.
   */
  public int WriteData(byte[] buffer, int offset, int count) {
    int result = 0;
    if (null != mGPStreamWR) {
      result = mGPStreamWR.WriteData(buffer, offset, count);
    }

    return result;
  }

  public int ReadData(byte[] buffer, int offset, int count) {

    int result = 0;
    if (null != mGPStreamWR) {
      result = mGPStreamWR.ReadData(buffer, offset, count);
    }

    return result;
  }

  /**
   * This and each following event method up to CommandCallBack pass their arguments to the
   * callback unchanged and return its result, or 0 when no callback is registered.
   */
  public int DeviceInfo(byte[] data) {

    int iRet = 0;

    if (null != mGPStreamAgentCallback) {
      iRet = mGPStreamAgentCallback.DeviceInfo(data);
    }
    return iRet;
  }

  public int
  StreamData(int StreamId, byte[] buffer, int count, long extra) {
    int iRet = 0;

    if (null != mGPStreamAgentCallback) {
      iRet = mGPStreamAgentCallback.StreamData(StreamId, buffer, count, extra);
    }

    return iRet;
  }

  public int StatusChange(int status) {

    int iRet = 0;

    if (null != mGPStreamAgentCallback) {
      iRet = mGPStreamAgentCallback.StatusChange(status);
    }

    return iRet;
  }

  /**
   * The parameter names differ from the callback's, but the values go across in the same order:
   * flags becomes int_CMD_Type and baseLayerId becomes int_SubType.
   */
  public int
  DeviceRequest(int flags, int baseLayerId, byte[] cu8_CMD_Data, byte[] cu8_ACK_Data, byte[] cu8_ACK_Data2, int int_ACK_Data2) {
    int iRet = 0;
    if (null != mGPStreamAgentCallback) {
      iRet = mGPStreamAgentCallback.DeviceRequest(flags, baseLayerId, cu8_CMD_Data, cu8_ACK_Data, cu8_ACK_Data2, int_ACK_Data2);
    }
    return iRet;
  }

  /**
   * ack1, ack2 and ack3 reach the callback as cu8_CMD_Data, cu8_ACK_Data and cu8_ACK_Data2, and
   * size arrives as int_ACK_Data2.
   */
  public int
  VendorAck(int command, byte[] ack1, byte[] ack2, byte[] ack3, int size) {
    int iRet = 0;
    if (null != mGPStreamAgentCallback) {
      iRet = mGPStreamAgentCallback.VendorAck(command, ack1, ack2, ack3, size);
    }
    return iRet;
  }

  public int
  CommandFailed(int command, int errorCode) {
    int iRet = 0;
    if (null != mGPStreamAgentCallback) {
      iRet = mGPStreamAgentCallback.CommandFailed(command, errorCode);
    }
    return iRet;
  }

  public int
  SettingChange(int SettingCmd, String Param) {
    int iRet = 0;
    if (null != mGPStreamAgentCallback) {
      iRet = mGPStreamAgentCallback.SettingChange(SettingCmd, Param);
    }
    return iRet;
  }

  public int
  CommandCallBack(int command,
                  int param1,
                  byte[] param2,
                  byte[] param3,
                  int param4,
                  byte[] param5,
                  int param6) {

    int iRet = 0;
    if (null != mGPStreamAgentCallback) {
      iRet = mGPStreamAgentCallback.CommandCallBack(command, param1, param2, param3, param4,
          param5, param6);
    }

    return iRet;
  }

  /**
   * Reuses the command type constants as download sub-commands: a thumbnail request passes 0 and a
   * raw data request passes 1.
   */
  public int naSendGetFileThumbnail(int file_index) {
    return naSendDownloadFile(file_index, E_SDCommandType_AuthDevice);
  }

  public int naSendGetFileRawData(int file_index) {
    return naSendDownloadFile(file_index, E_SDCommandType_DeviceInfo);
  }

  /**
   * Each playback wrapper fixes the sub-command and passes position 0; only seek forwards a real
   * position, e.g. naSendSeekPlayback(7, 5000) sends command 3 with file index 7 and position
   * 5000.
   */
  public int naSendStartPlayback(int file_index) {
    return naSendPlayback(E_Playback_Start, file_index, 0);
  }

  public int naSendPausePlayback(int file_index) {
    return naSendPlayback(E_Playback_Pause, file_index, 0);
  }

  public int naSendStopPlayback(int file_index) {
    return naSendPlayback(E_Playback_Stop, file_index, 0);
  }

  public int naSendSeekPlayback(int file_index, long seek_pos) {
    return naSendPlayback(E_Playback_Seek, file_index, seek_pos);
  }

  /**
   * Delete and exit go through the same playback call, with sub-commands 4 and 5.
   */
  public int naSendDeleteFile(int file_index) {
    return naSendPlayback(E_Playback_Delete, file_index, 0);
  }

  public int naSendExitFile(int file_index) {
    return naSendPlayback(E_Playback_Exit, file_index, 0);
  }

}
