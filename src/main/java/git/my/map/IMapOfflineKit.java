/*
 * Contract for offline map data: register a callback, initialize with a Context, then search,
 * refresh, add, update or remove offline map entries.
 */
package git.my.map;

import android.content.Context;

import java.util.List;

public interface IMapOfflineKit {

  void setCallback(Callback c);

  boolean isAvailable();

  void init(Context context);

  List<MapOfflineEntity> searchMapOfflineEntities(String query);

  List<MapOfflineEntity> updateMapOfflineEntities();

  void updateMapOfflineEntity(MapOfflineEntity entity);

  void addMapOfflineEntity(MapOfflineEntity entity);

  void removeMapOfflineEntity(MapOfflineEntity entity);

  interface Callback {

    void onUpdated(IMapOfflineKit kit);
  }

}
