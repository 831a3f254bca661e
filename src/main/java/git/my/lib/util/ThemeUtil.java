package git.my.lib.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * 主题资源工具类
 */
public final class ThemeUtil {

    private ThemeUtil(){}

    /**
     * <p>获取颜色值</p>
     * @param context
     * @param colorRes colour resource id
     * @return the colour as ARGB, resolved against the context's theme
     */
    public static int getColor(Context context, int colorRes) {
        // Throws Resources.NotFoundException for an unknown id.
        return ContextCompat.getColor(context, colorRes);
    }

}
