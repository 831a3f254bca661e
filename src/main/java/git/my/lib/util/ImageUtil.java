package git.my.lib.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 图片相关工具类
 */
public final class ImageUtil {

    private ImageUtil(){}

    /**
     * <p>View转Bitmap</p>
     * Draws the view, background included, at its laid-out size.
     * @param view
     * @return
     */
    public static Bitmap view2Bitmap(View view) {
        // createBitmap throws for a zero width or height, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

}
