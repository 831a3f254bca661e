/*
 * Offline map kit exposed as a single shared instance. It reports itself unavailable, its change
 * methods do nothing, and both list queries return a fresh empty ArrayList.
 */
package git.my.map;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BaiduMapOfflineKit extends BaseMapOfflineKit{


  /**
   * Initialized on the first getInstance call, so the instance is built lazily and just once under
   * JVM class initialization.
   */
  private static class BaiduMapOfflineKitHolder {

    private static final BaiduMapOfflineKit INSTANCE =
        new BaiduMapOfflineKit();
  }

  public static BaiduMapOfflineKit getInstance() {
    return BaiduMapOfflineKitHolder.INSTANCE;
  }

  private BaiduMapOfflineKit() {

  }

  @Override
  public boolean isAvailable() {
    return false;
  }

  @Override
  public void init(Context context) {

  }

  @Override
  public List<MapOfflineEntity> searchMapOfflineEntities(String query) {
    return new ArrayList<>();
  }

  @Override
  public List<MapOfflineEntity> updateMapOfflineEntities() {
    return new ArrayList<>();
  }

  @Override
  public void updateMapOfflineEntity(MapOfflineEntity entity) {

  }

  @Override
  public void addMapOfflineEntity(MapOfflineEntity entity) {

  }

  @Override
  public void removeMapOfflineEntity(MapOfflineEntity entity) {

  }
}
