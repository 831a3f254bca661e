/*
 * Offline map kit available as one lazily built shared instance. It reports itself unavailable,
 * ignores add, update and remove requests, and answers both list queries with an empty list.
 */
package git.my.map;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class GoogleMapOfflineKit extends BaseMapOfflineKit {

  private static class GoogleMapOfflineKitHolder {

    private static final GoogleMapOfflineKit INSTANCE =
        new GoogleMapOfflineKit();
  }

  public static GoogleMapOfflineKit getInstance() {
    return GoogleMapOfflineKitHolder.INSTANCE;
  }

  private GoogleMapOfflineKit() {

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
    // Collections.EMPTY_LIST is the shared immutable empty list, so callers that try to add to the
    // result get UnsupportedOperationException.
    return Collections.EMPTY_LIST;
  }

  @Override
  public List<MapOfflineEntity> updateMapOfflineEntities() {
    return Collections.EMPTY_LIST;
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
