/*
 * Receives the device events that GPStreamAgent forwards, one method per event; GPStreamAgent
 * returns each method's int result to its own caller unchanged.
 */
package com.tortenia.gpstreamlib;

public interface GPStreamAgentCallback {

  int DeviceInfo(byte[] data);

  int StreamData(int StreamId, byte[] data, int data_len, long extra);

  int StatusChange(int status);

  int DeviceRequest(int int_CMD_Type, int int_SubType, byte[] cu8_CMD_Data, byte[] cu8_ACK_Data, byte[] cu8_ACK_Data2, int int_ACK_Data2);
  int CommandFailed(int int_Command, int int_Result);
  int SettingChange(int int_Setting, String str_Value);
  int VendorAck(int int_Command, byte[] cu8_CMD_Data, byte[] cu8_ACK_Data, byte[] cu8_ACK_Data2, int int_ACK_Data2);

  int CommandCallBack(int command, int param1, byte[] param2, byte[] param3, int param4, byte[] param5, int param6);


}
