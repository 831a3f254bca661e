/*
 * Single-method callback that receives an IMapKit and a MapLocation together.
 */
package git.my.map;

/**
 * 地图SDK回调监听
 */
public interface OnMapLocationCallback {

    void onMapLocation(IMapKit kit, MapLocation location);

}
