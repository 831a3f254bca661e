package git.my.lib.util;

import java.util.Locale;

/**
 * 转换工具类
 */
public final class ConvertUtil {

    private ConvertUtil(){}

    /**
     * <p>字节数转合适的内存大小</p>
     * 1024-based units with the given number of decimals, in the default locale; for example
     * (1536, 2) gives "1.50KB". Negative input is returned as a plain number.
     * @param byteNum   字节数
     * @param precision 小数位数
     * @return 合适的内存大小
     */
    public static String byte2FitMemorySize(final long byteNum, final int precision) {
        // Negative counts come back without a unit.
        if (byteNum < 0) {
            return String.valueOf(byteNum);
        } else if (byteNum < 1024) {
            // The default locale sets the decimal mark, so some locales give "1,50KB"; precision
            // must not be negative, since it is spliced into the pattern.
            return String.format(Locale.getDefault(), "%." + precision + "fB", (double) byteNum);
        } else if (byteNum < 1048576) {
            return String.format(Locale.getDefault(), "%." + precision + "fKB", (double) byteNum / 1024);
        } else if (byteNum < 1073741824) {
            return String.format(Locale.getDefault(), "%." + precision + "fMB", (double) byteNum / 1048576);
        } else {
            // GB is the largest unit: 2^40 bytes gives "1024.00GB" at precision 2.
            return String.format(Locale.getDefault(), "%." + precision + "fGB", (double) byteNum / 1073741824);
        }
    }

}
