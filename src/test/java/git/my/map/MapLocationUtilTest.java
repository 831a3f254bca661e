/*
 * Checks, under Robolectric, how MapLocationUtil turns space-separated dash cam GPS lines into
 * MapLocation objects. One test reads a line's fields one by one, covers south and west signs, and
 * checks that lines that are too short or lack a hemisphere give null. One test checks that the
 * list parser drops lines that fail to parse. One test checks that GoogleMapKit's trace callback
 * gets the stored point in the middle of a 3000-point trace.
 */
package git.my.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapLocationUtilTest {

    /**
     * Builds the expected time in the default time zone. Calendar months start at 0, hence mo - 1,
     * so 6 becomes 5 for June; clear() sets the milliseconds to 0.
     */
    private static long localTime(int y, int mo, int d, int h, int mi, int s) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, mo - 1, d, h, mi, s);
        return c.getTimeInMillis();
    }

    @Test
    public void dvrGpsLineBecomesALocation() {
        // The asserts map the fields as follows: date, time, N:latitude, E:longitude, speed 47.50
        // km/h, then an unchecked 12/36, bearing 334, altitude 37.0 and star 75; the later fields
        // are not checked.
        MapLocation l = MapLocationUtil.convert(
                "2022/06/27 08:08:58 N:4.070848 E:1.111861 47.50 12/36 334 37.0 75 12 1 202206271648 2 0 130");
        assertEquals(localTime(2022, 6, 27, 8, 8, 58), l.time);
        assertEquals(4.070848, l.latitude, 1e-9);
        assertEquals(1.111861, l.longitude, 1e-9);
        assertEquals(47.5f, l.speedKmh, 0f);
        assertEquals(334f, l.bearing, 0f);
        assertEquals(37.0, l.altitude, 0);
        assertEquals(75, l.star);

        // South and west are negative.
        l = MapLocationUtil.convert("2023/01/02 23:59:01 S:33.5 W:70.25 0.00 0/0 90 510.5 8");
        assertEquals(-33.5, l.latitude, 1e-9);
        assertEquals(-70.25, l.longitude, 1e-9);
        assertEquals(8, l.star);

        // Too few fields, or a position without a hemisphere, is no fix.
        assertNull(MapLocationUtil.convert("2022/06/27 08:08:58 N:4.070848 E:1.111861 47.50"));
        // The latitude has no N: or S: prefix, which alone makes the line fail.
        assertNull(MapLocationUtil.convert("2022/06/27 08:08:58 4.070848 E:1.111861 47.50 12/36 334 37.0 75"));
    }

    @Test
    public void gpsFileKeepsOnlyTheLinesThatParse() {
        // "GPS lost" fails to parse and is dropped, so index 1 holds the third line; the extra "x"
        // field on each line is ignored.
        List<MapLocation> list = MapLocationUtil.convertList(
                "2022/06/27 08:08:58 N:22.5 E:114.0 10.0 1/2 0 5.0 7 x\n"
                        + "GPS lost\n"
                        + "2022/06/27 08:08:59 N:22.6 E:114.1 11.0 1/2 0 5.0 7 x\n");
        assertEquals(2, list.size());
        assertEquals(22.6, list.get(1).latitude, 1e-9);
        assertEquals(localTime(2022, 6, 27, 8, 8, 59), list.get(1).time);
    }

    @Test
    public void longTraceFollowsAMillisecondPlaybackPosition() {
        List<MapLocation> trace = new ArrayList<>();
        for (int i = 0; i < 3000; i++) {
            trace.add(new MapLocation());
        }
        GoogleMapKit kit = new GoogleMapKit(RuntimeEnvironment.getApplication());
        kit.addTrace(trace);
        MapLocation[] traced = new MapLocation[1];
        // 1,500,000 is half of 3,000,000, and half of 3000 points is index 1500. Since 1,500,000 ×
        // 3000 = 4.5 billion is beyond int range, that index comes out only if the position
        // scaling does not overflow.
        kit.trace(3_000_000, 1_500_000, (k, l) -> traced[0] = l);
        assertSame(trace.get(1500), traced[0]);
    }
}
