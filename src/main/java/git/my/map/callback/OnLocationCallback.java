package git.my.map.callback;

import git.my.map.MapLocation;

/**
 * Receives a single MapLocation.
 */
public interface OnLocationCallback {
    void onMapLocation(MapLocation mapLocation);
}
