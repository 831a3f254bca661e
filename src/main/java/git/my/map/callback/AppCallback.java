/*
 * Holds two public static listener slots, each null until some code assigns it.
 */
package git.my.map.callback;

public class AppCallback {
    public static OnLocationsCallback onLocationsCallback;
    public static OnLocationCallback onLocationCallback;
}
