package git.my.map.callback;

import git.my.map.MapLocation;

/**
 * Receives a single MapLocation; the parameter name is plural though one value arrives.
 */
public interface OnLocationCallback {
    void onMapLocation(MapLocation mapLocations);
}
