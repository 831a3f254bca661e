/*
 * Callback interface whose three handlers take the same parameters: command type and ID, packet
 * ID, length, argument and byte data.
 */
package tortenia.com.GPCamLib;

public interface CamWrapperCallback {
    void handleAck(int cmdType, int cmdID, int packetId, int len, int arg, byte[] data);
    void handleCmd(int cmdType, int cmdID, int packetId, int len, int arg, byte[] data);
    void handleNak(int cmdType, int cmdID, int packetId, int len, int arg, byte[] data);
}
