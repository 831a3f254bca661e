/*
 * Baidu-backed map kit built on BaseMapKit, which supplies trace storage and slider-to-point
 * selection; the lifecycle, icon, zoom, marker and per-point trace overrides here have empty
 * bodies.
 */
package git.my.map;

import android.content.Context;
import android.os.Bundle;

public class BaiduMapKit extends BaseMapKit {

  private static final String TAG = "BaiduMapKit";

  public static void initialize(Context context) {
  }

  public static boolean isInitialized() {
    return false;
  }

  public BaiduMapKit(Context context) {
    initialize(context);
  }

  @Override
  public boolean isAvailable() {
    // Availability follows the static initialization check, which returns false.
    return isInitialized();
  }

  @Override
  public void onCreate(Context context, Bundle saved) {

  }

  @Override
  public void onResume() {

  }

  @Override
  public void onPause() {

  }

  @Override
  public void setTraceIcon(int id) {

  }

  @Override
  public void setMarkerIcon(int id) {

  }

  @Override
  public void onDestroy() {
    // Drops the container so getContainer returns null after destroy.
    mContainer = null;
  }

  @Override
  public void setMaxAndMinZoom(float max, float min) {

  }

  @Override
  protected void trace(MapLocation l, int i) {

  }

  @Override
  public void mark(MapLocation l) {

  }
}
