/*
 * Parses GPS track points from space-separated text lines, and from a binary pack stored at the
 * end of a file that is read either from local storage or over HTTP with byte ranges. convert
 * parses one line. Every list method ends by passing strings to convert and keeping only its
 * non-null results. The binary readers first take an 8-byte trailer holding a marker and the pack
 * length, then read the pack body, check its 16-byte name and count, and cut 132-byte blocks whose
 * last 128 bytes are one text line. The readers catch and print their I/O and parsing errors and
 * return the list built so far; the only shared state is the date format, which convert locks.
 */
package git.my.map;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: MapV Location[d] 日志解析类
 */
public class MapLocationUtil {

    /**
     * Milliseconds passed to setReadTimeout on each HTTP request below; a stalled read throws, and
     * the method's catch returns the list, still empty because all reads finish before any block
     * is parsed.
     */
    private static final int READ_TIMEOUT = 6000;

    /**
     * Milliseconds passed to setConnectTimeout; a connect timeout is handled the same way as a
     * read timeout.
     */
    private static final int CONNECT_TIMEOUT = 3000;

    /**
     * Shared by every convert call; SimpleDateFormat is not thread-safe, so convert locks it while
     * parsing. It uses the default time zone, so the same log line gives different epoch millis on
     * devices set to different zones.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    /**
     * Returns null when the input is empty, has fewer than 9 tokens, or its first four tokens fail
     * the date, time, N/S latitude and E/W longitude patterns; otherwise it returns a location
     * even if later fields fail. Tokens must be separated by single spaces, because split(" ")
     * turns a double space into an empty token that shifts every later position.
     */
    public static MapLocation convert(String in) {
        /**
         * 解析 时间、纬度、经度、速度、方向角、海拔高度、卫星数等信息
         */
        MapLocation location = null;

        if(!TextUtils.isEmpty(in)) {
            // 2022/06/27 08:08:58 N:4.070848 E:1.111861 47.50 12/36 334 37.0 75 12 1 202206271648 2 0 130
            String[] params = in.split(" ");

            // check params size
            if(params.length >= 9) {
                // check params format
                if(params[0].matches("\\d{4}/\\d{2}/\\d{2}")
                        && params[1].matches("\\d{2}:\\d{2}:\\d{2}")
                        && params[2].matches("[NS]{1}:\\d+\\.\\d+")
                        && params[3].matches("[EW]{1}:\\d+\\.\\d+")
                ) {
                    location = new MapLocation();

                    try {
                        synchronized (SDF) {
                            // Tokens 0 and 1 are joined with a space to fit the SDF pattern; on a
                            // ParseException time is simply left unset and the remaining fields
                            // are still parsed.
                            location.time = SDF.parse(params[0] + " " + params[1]).getTime();
                        }
                    } catch (ParseException e) {
                    }

                    // Drops the two-character hemisphere prefix and negates for S: "N:4.070848"
                    // gives 4.070848, "S:4.070848" gives -4.070848. The regex already guaranteed
                    // digits, a dot and digits, so this parse cannot throw.
                    location.latitude = Double.parseDouble(params[2].substring(2)) * (params[2].startsWith("N:") ? 1 : -1);
                    // Same scheme for longitude, with W giving a negative value.
                    location.longitude = Double.parseDouble(params[3].substring(2)) * (params[3].startsWith("E:") ? 1 : -1);

                    // Token 5 ("12/36" in the sample) is skipped. Fields are set in order, so one
                    // bad token stops the rest: the sample yields speed 47.50, bearing 334,
                    // altitude 37.0 and stars 75, but if token 6 were not a number, speed would be
                    // kept while bearing, altitude and stars stayed unset.
                    try {
                        location.speedKmh = Float.parseFloat(params[4]);
                        location.bearing = Float.parseFloat(params[6]);
                        location.altitude = Double.parseDouble(params[7]);
                        location.star = Integer.parseInt(params[8]);
                    } catch (Exception e) {
                    }
                }
            }
        }

        return location;
    }

    /**
     * 单向字符串解析成轨迹坐标点
     * @param in
     * @return
     */
    public static List<MapLocation> convertList(String in) {
        List<MapLocation> list = new ArrayList<>();

        if(!TextUtils.isEmpty(in)) {
            // Lines that are blank or fail convert are dropped silently, so the result can be
            // shorter than the line count, and an empty input gives an empty list, not null.
            String[] locations = in.split("\n");
            MapLocation location;
            for(String str : locations) {
                if((location = convert(str)) != null) {
                    list.add(location);
                }
            }
        }

        return list;
    }

    /**
     * 本地文件解析成轨迹坐标点
     * @param filePath  文件路径
     * @return
     */
    public static List<MapLocation> convertListByFile(String filePath) {
        // This list is always returned; after an error it holds only the blocks decoded before it.
        List<MapLocation> list = new ArrayList<>();

        File file = new File(filePath);

        // A missing file, or one of 8 bytes or fewer, cannot hold the trailer and yields an empty
        // list.
        if(file.exists() && file.length() > 8) {
            /**
             * 偏移量解析日志，获取轨迹点
             * 4字节 标识符 "&&&&"
             * 4字节 内容长度                   int
             * 16字节   文件名 "LIGOGPSINFO"     string
             * 4字节    地址块数量                int
             *      4字节   时间戳 x 地址块数量       int
             *      128字节 经纬度 x 地址块数量       string
             */

            byte[] temp0 = new byte[8];

            RandomAccessFile rf = null;
            try {
                rf = new RandomAccessFile(file, "r");
                // The 8-byte trailer is the very end of the file: four marker bytes, each 38 as in
                // the "&&&&" of the layout, then the pack length in big-endian order.
                rf.seek(file.length() - 8);
                rf.read(temp0);

                // 4个字节 判断标识符 &&&&
                if(temp0[0] == 38 && temp0[1] == 38 && temp0[2] == 38 && temp0[3] == 38) {
                    // 4个字节 pack总长度
                    int totalLength = ((temp0[4] & 255) << 24) | ((temp0[5] & 255) << 16) | ((temp0[6] & 255) << 8) | (temp0[7] & 255);
                    // totalLength counts the trailer, so the body is totalLength - 8 bytes ending
                    // at end of file, trailer included; the upper bound keeps the seek position
                    // positive. For example, totalLength 292 in a 1000-byte file seeks to 716 and
                    // reads 284 bytes.
                    if(totalLength > 20 && totalLength - 8 < file.length()) {
                        // 定位到内容首位
                        rf.seek(file.length() - (totalLength - 8));

                        byte[] bodyContent = new byte[totalLength - 8];
                        rf.read(bodyContent);

                        byte[] temp1 = new byte[16];
                        byte[] temp2 = new byte[4];

                        // 标识符 LIGOGPSINFO
                        System.arraycopy(bodyContent, 0, temp1, 0, 16);
                        // 总数据长度
                        System.arraycopy(bodyContent, 16, temp2, 0, 4);

                        String fileName = new String(temp1);
                        // Unlike the trailer length, this count is little-endian, with byte 3 most
                        // significant. It is only tested for being positive; the number of blocks
                        // comes from totalLength instead.
                        int dataSize = ((temp2[3] & 255) << 24) | ((temp2[2] & 255) << 16) | ((temp2[1] & 255) << 8) | (temp2[0] & 255);

                        // The name is decoded with the platform default charset and only its
                        // prefix is checked, so padding after it is ignored. The block count is
                        // (totalLength - 28) / 132 with any remainder dropped: totalLength 292
                        // gives 264 / 132 = 2 blocks, at body offsets 20 and 152.
                        if(fileName.startsWith("LIGOGPSINFO") && dataSize > 0) {
                            // 实际数据总长度
                            int totalDataLength = totalLength - 28;

                            // 数据列表解析
                            int locationCount = totalDataLength / 132;

                            if(locationCount > 0) {
                                temp1 = new byte[128];
                                MapLocation loc;
                                // Block i starts at body offset 20 + 132 * i: 4 timestamp bytes,
                                // then 128 bytes of text in the line format convert expects.
                                // Blocks whose text fails convert are skipped.
                                for(int i = 0; i < locationCount; i++) {
                                    // 每个地址块总长度为 132
                                    int idx = i * 132;

                                    // 时间戳
                                    System.arraycopy(bodyContent, idx + 20, temp2, 0, 4);
                                    // 经纬度信息
                                    System.arraycopy(bodyContent, idx + 24, temp1, 0, 128);

                                    int time = ((temp2[3] & 255) << 24) | ((temp2[2] & 255) << 16) | ((temp2[1] & 255) << 8) | (temp2[0] & 255);

                                    // All 128 bytes are decoded, so any bytes after the text stay
                                    // attached to its final space-separated token.
                                    if((loc = convert(new String(temp1))) != null) {
                                        list.add(loc);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch(Exception e) {
                // Any I/O or array error stops parsing; the stack trace goes to stderr and the
                // blocks added so far are returned.
                e.printStackTrace();
            } finally {
                if(rf != null) {
                    try {
                        // Closing in finally releases the file handle on every path, including
                        // after an exception.
                        rf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return list;
    }

    /**
     * Http解析成轨迹坐标点
     * @param url   HTTP地址
     * @return
     */
    public static List<MapLocation> convertListByHttp(String url) {
        // Makes up to three ranged requests to the same URL: one to learn the total length, one
        // for the 8-byte trailer, and one for the pack body. Each step needs a 206 Partial Content
        // reply, so a server that ignores Range and answers 200 yields an empty list.
        List<MapLocation> list = new ArrayList<>();

        /**
         * 偏移量解析日志，获取轨迹点
         * 4字节 标识符 "&&&&"
         * 4字节 内容长度                   int
         * 16字节   文件名 "LIGOGPSINFO"     string
         * 4字节    地址块数量                int
         *      4字节   时间戳 x 地址块数量       int
         *      128字节 经纬度 x 地址块数量       string
         */

        URL mURL = null;
        int contentLength = 0;
        HttpURLConnection connection = null;

        try {
            mURL = new URL(url);
            connection = (HttpURLConnection) mURL.openConnection();
            // bytes=0- asks for the whole resource as a range, so a 206 reply's Content-Length is
            // the full file size; the body itself is never read.
            connection.setRequestProperty("Range", "bytes=0-");
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);

            // 文件总长度，根据总长度读取末尾8个字节的偏移量
            if(connection.getResponseCode() == 206) {
                // getContentLength gives -1 when the header is absent or exceeds the int range,
                // which fails the > 8 check below and yields an empty list.
                contentLength = connection.getContentLength();
            }

            connection.disconnect();
        } catch(Exception e) {
            e.printStackTrace();
            if(connection != null) {
                try {
                    connection.disconnect();
                } catch(Exception e1) {

                }
            }
            // A failure in this first request returns the empty list before mURL is reused.
            return list;
        }

        if(contentLength > 8) {
            connection = null;

            try {
                byte[] temp0 = new byte[8];

                // Asks for bytes from contentLength - 8 to the end: a 1000-byte file requests
                // bytes=992-.
                connection = (HttpURLConnection) mURL.openConnection();
                // 获取最后8个字节偏移量
                connection.setRequestProperty("Range", "bytes=" + (contentLength - 8) + "-");
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                connection.setReadTimeout(READ_TIMEOUT);

                // 读取末尾8个字节的偏移量
                if(connection.getResponseCode() == 206) {
                    InputStream ins = connection.getInputStream();
                    // The single read must deliver all 8 bytes; a shorter read skips parsing and
                    // returns an empty list.
                    int len = ins.read(temp0);
                    ins.close();
                    connection.disconnect();

                    // 判断标识符 &&&&
                    if(len == 8 && temp0[0] == 38 && temp0[1] == 38 && temp0[2] == 38 && temp0[3] == 38) {
                        // pack总长度
                        int totalLength = ((temp0[4] & 255) << 24) | ((temp0[5] & 255) << 16) | ((temp0[6] & 255) << 8) | (temp0[7] & 255);

                        System.out.println(totalLength);

                        if(totalLength > 20 && totalLength - 8 < contentLength) {
                            // 根据pack总长度读取PACK内容的偏移量
                            connection = (HttpURLConnection) mURL.openConnection();
                            // Same bound as the file reader, which keeps the range start positive:
                            // totalLength 292 in a 1000-byte file requests bytes=716-.
                            connection.setRequestProperty("Range", "bytes=" + (contentLength - (totalLength - 8)) + "-");
                            connection.setConnectTimeout(CONNECT_TIMEOUT);
                            connection.setReadTimeout(READ_TIMEOUT);

                            // 读取PACK内容的偏移量
                            if(connection.getResponseCode() == 206) {
                                // Sized from the trailer. The loop fills it until it is full or
                                // the stream ends, so a short response leaves zero bytes at the
                                // tail, and a block made wholly of zeros decodes to a single token
                                // that convert rejects.
                                byte[] bodyContent = new byte[totalLength - 8];

                                ins = connection.getInputStream();
                                // 循环读取，直到读满PACK内容或流结束
                                int offset = 0;
                                int count;
                                while(offset < bodyContent.length && (count = ins.read(bodyContent, offset, bodyContent.length - offset)) > 0) {
                                    offset += count;
                                }

                                ins.close();
                                connection.disconnect();

                                byte[] temp1 = new byte[16];
                                byte[] temp2 = new byte[4];

                                // 标识符 LIGOGPSINFO
                                System.arraycopy(bodyContent, 0, temp1, 0, 16);
                                // 总数据长度
                                System.arraycopy(bodyContent, 16, temp2, 0, 4);

                                String fileName = new String(temp1);
                                int dataSize = ((temp2[3] & 255) << 24) | ((temp2[2] & 255) << 16) | ((temp2[1] & 255) << 8) | (temp2[0] & 255);

                                // Same name check, count check and block layout as
                                // convertListByFile.
                                if(fileName.startsWith("LIGOGPSINFO") && dataSize > 0) {
                                    // 实际数据总长度
                                    int totalDataLength = totalLength - 28;

                                    // 数据列表解析
                                    int locationCount = totalDataLength / 132;

                                    if(locationCount > 0) {
                                        temp1 = new byte[128];
                                        MapLocation loc;
                                        for(int i = 0; i < locationCount; i++) {
                                            // 每个地址块总长度为 132
                                            int idx = i * 132;

                                            // 时间戳
                                            System.arraycopy(bodyContent, idx + 20, temp2, 0, 4);
                                            // 经纬度信息
                                            System.arraycopy(bodyContent, idx + 24, temp1, 0, 128);

                                            int time = ((temp2[3] & 255) << 24) | ((temp2[2] & 255) << 16) | ((temp2[1] & 255) << 8) | (temp2[0] & 255);

                                            if((loc = convert(new String(temp1))) != null) {
                                                list.add(loc);
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            } catch(Exception e) {
                // Errors from any request or from slicing the body end up here, and the blocks
                // already added are returned.
                e.printStackTrace();
            } finally {
                // connection always holds the most recently opened connection, so this releases
                // the body request even if reading it threw; the earlier ones were disconnected
                // inline.
                if(connection != null) {
                    try {
                        connection.disconnect();
                    } catch(Exception e) {

                    }
                }
            }
        }

        return list;
    }

    /**
     * Gets the same result with two requests instead of three by using HTTP suffix ranges:
     * bytes=-N asks for the last N bytes, so the total length is never fetched. The pack length
     * therefore cannot be checked against the file size; under the range standard, a suffix longer
     * than the resource returns the whole resource.
     */
    public static List<MapLocation> convertListByHttp2(String url) {
        List<MapLocation> list = new ArrayList<>();

        /**
         * 偏移量解析日志，获取轨迹点
         * 4字节 标识符 "&&&&"
         * 4字节 内容长度                   int
         * 16字节   文件名 "LIGOGPSINFO"     string
         * 4字节    地址块数量                int
         *      4字节   时间戳 x 地址块数量       int
         *      128字节 经纬度 x 地址块数量       string
         */

        HttpURLConnection connection = null;

        try {
            byte[] temp0 = new byte[8];

            URL mURL = new URL(url);
            connection = (HttpURLConnection) mURL.openConnection();
            // 获取最后8个字节偏移量
            connection.setRequestProperty("Range", "bytes=-8");
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);

            // 读取末尾8个字节的偏移量
            if(connection.getResponseCode() == 206) {
                InputStream ins = connection.getInputStream();
                // The byte count of the read is ignored; the marker check only sees what arrived,
                // and slots that were not filled stay zero.
                ins.read(temp0);
                ins.close();
                connection.disconnect();

                // 判断标识符 &&&&
                if(temp0[0] == 38 && temp0[1] == 38 && temp0[2] == 38 && temp0[3] == 38) {
                    // pack总长度
                    int totalLength = ((temp0[4] & 255) << 24) | ((temp0[5] & 255) << 16) | ((temp0[6] & 255) << 8) | (temp0[7] & 255);

                    // Only a lower bound is checked here; totalLength 292 requests bytes=-284.
                    if(totalLength > 20) {
                        // 根据pack总长度读取PACK内容的偏移量
                        connection = (HttpURLConnection) mURL.openConnection();
                        connection.setRequestProperty("Range", "bytes=-" + (totalLength - 8));
                        connection.setConnectTimeout(CONNECT_TIMEOUT);
                        connection.setReadTimeout(READ_TIMEOUT);

                        // 读取PACK内容的偏移量
                        if(connection.getResponseCode() == 206) {
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            byte[] buffer = new byte[8192];

                            ins = connection.getInputStream();
                            // 循环读取，直到读满PACK内容或流结束
                            int remaining = totalLength - 8;
                            int count;
                            // Reads in 8 KB chunks capped by remaining, so at most totalLength - 8
                            // bytes are kept even if the server sends more.
                            while(remaining > 0 && (count = ins.read(buffer, 0, Math.min(buffer.length, remaining))) > 0) {
                                bos.write(buffer, 0, count);
                                remaining -= count;
                            }

                            ins.close();
                            connection.disconnect();

                            // Can be shorter than requested when the stream ends early.
                            byte[] bodyContent = bos.toByteArray();

                            byte[] temp1 = new byte[16];
                            byte[] temp2 = new byte[4];

                            // 标识符 LIGOGPSINFO
                            System.arraycopy(bodyContent, 0, temp1, 0, 16);
                            // 总数据长度
                            System.arraycopy(bodyContent, 16, temp2, 0, 4);

                            String fileName = new String(temp1);
                            int dataSize = ((temp2[3] & 255) << 24) | ((temp2[2] & 255) << 16) | ((temp2[1] & 255) << 8) | (temp2[0] & 255);

                            // The block count is also capped by the bytes that actually arrived:
                            // totalLength 292 expects 2 blocks, but if only 200 bytes came, (200 -
                            // 20) / 132 = 1 block is parsed, which keeps every slice inside
                            // bodyContent.
                            if(fileName.startsWith("LIGOGPSINFO") && dataSize > 0) {
                                // 实际数据总长度
                                int totalDataLength = totalLength - 28;

                                // 数据列表解析
                                int locationCount = Math.min(totalDataLength / 132, (bodyContent.length - 20) / 132);

                                if(locationCount > 0) {
                                    temp1 = new byte[128];
                                    MapLocation loc;
                                    for(int i = 0; i < locationCount; i++) {
                                        // 每个地址块总长度为 132
                                        int idx = i * 132;

                                        // 时间戳
                                        System.arraycopy(bodyContent, idx + 20, temp2, 0, 4);
                                        // 经纬度信息
                                        System.arraycopy(bodyContent, idx + 24, temp1, 0, 128);

                                        int time = ((temp2[3] & 255) << 24) | ((temp2[2] & 255) << 16) | ((temp2[1] & 255) << 8) | (temp2[0] & 255);

                                        if((loc = convert(new String(temp1))) != null) {
                                            list.add(loc);
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }
        } catch(Exception e) {
            // A failure at any step returns the blocks added so far, empty unless it came during
            // block parsing.
            e.printStackTrace();
        } finally {
            if(connection != null) {
                try {
                    connection.disconnect();
                } catch(Exception e) {

                }
            }
        }

        return list;
    }


}
