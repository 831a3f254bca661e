package git.my.map;

/**
 * One GPS fix: position, time and what the receiver reports with it.
 */
public class MapLocation {

    /** 纬度，南纬为负 */
    public double latitude;
    /** 经度，西经为负 */
    public double longitude;
    /** 时间 (ms) */
    public long time;
    /** 速度 (km/h) */
    public float speedKmh;
    /** 方向角 (度) */
    public float bearing;
    /** 海拔高度 (m) */
    public double altitude;
    /** 卫星数，手机定位为 -1 */
    public int star;

}
