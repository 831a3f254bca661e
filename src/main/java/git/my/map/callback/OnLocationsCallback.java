/*
 * Defines a listener that receives a whole list of map locations in one call.
 */
package git.my.map.callback;

import git.my.map.MapLocation;

import java.util.List;

public interface OnLocationsCallback {
    void onMapLocations(List<MapLocation> mapLocations);
}
