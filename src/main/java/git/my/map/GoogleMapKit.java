/*
 * Google-backed map kit on BaseMapKit, reusing its trace storage and point selection; its
 * lifecycle, icon, zoom, marker and per-point trace overrides have empty bodies.
 */
package git.my.map;

import android.content.Context;
import android.os.Bundle;

public class GoogleMapKit extends BaseMapKit {

  private static final String TAG = "GoogleMapKit";

  /**
   * Starts false and no code here assigns it, so isAvailable returns false.
   */
  private static boolean isInitialized = false;

  public static boolean isInitialized() {
    return isInitialized;
  }

  public GoogleMapKit(Context context) {
    // Each construction calls the static initialize method.
    initialize(context);
  }

  @Override
  public boolean isAvailable() {
    return isInitialized();
  }

  public static void initialize(Context context) {
  }

  @Override
  public void onCreate(Context context, Bundle state) {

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
