package git.my.lib.util;

/**
 * 加密相关工具类
 */
public final class SecurityUtil {

    private SecurityUtil(){}

    /**
     * <p>字节数组转十六进制字符串</p>
     * Two lowercase hex digits per byte; null for null or empty input.
     * @param src
     * @return
     */
    public static String bytesToHexString(byte[] src) {
        if (src == null || src.length <= 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : src) {
            // The & 0xFF stops negative bytes sign-extending; -1 gives "ff", not "ffffffff".
            String tmp = Integer.toHexString(b & 0xFF);
            if (tmp.length() < 2) {
                // Pads single digits; 0x0A gives "0a".
                sb.append(0);
            }
            sb.append(tmp);
        }
        return sb.toString();
    }

}
