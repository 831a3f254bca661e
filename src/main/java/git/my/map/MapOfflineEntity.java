/*
 * Plain mutable holder for one city's offline map package information, with public fields and no
 * behaviour.
 */
package git.my.map;

/**
 * @description 离线包信息类
 */
public class MapOfflineEntity {

    public String cityName;

    public int cityID;

    public MapLocation geo;

    public int size;

    public long dataSize;

    public int status;

    public boolean update;

    public int serverSize;
}
