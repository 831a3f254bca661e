/*
 * Process-wide singleton, created lazily by the holder class on the first getInstance call. It
 * hands out map kits: a new Google or Baidu kit on each call, and the shared offline-kit
 * singletons, which it initialises with the given context only while they report themselves
 * unavailable.
 */
package git.my.map;

import android.content.Context;

public class MapManager {

    public static MapManager getInstance() {
        return MapManagerHolder.INSTANCE;
    }

    private MapManager() {
    }

    public void init(Context context) {
    }

    public IMapKit getGoogleMapKit(Context context) {
        return new GoogleMapKit(context);
    }

    public IMapKit getBaiduMapKit(Context context) {
        return new BaiduMapKit(context);
    }


    public IMapOfflineKit getGoogleMapOfflineKit(Context context) {
        IMapOfflineKit mapOfflineKit = GoogleMapOfflineKit.getInstance();
        // Checking isAvailable first means repeated calls do not re-initialise an offline kit that
        // is already usable.
        if(!mapOfflineKit.isAvailable()) {
            mapOfflineKit.init(context);
        }
        return mapOfflineKit;
    }

    public IMapOfflineKit getBaiduMapOfflineKit(Context context) {
        IMapOfflineKit mapOfflineKit = BaiduMapOfflineKit.getInstance();
        if(!mapOfflineKit.isAvailable()) {
            mapOfflineKit.init(context);
        }
        return mapOfflineKit;
    }

    private static class MapManagerHolder {
        private static final MapManager INSTANCE = new MapManager();
    }
}
