package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Wi-Fi dash cam that com.bd.dvrkit.EEDvr talks to (a device, not available): a
 * small two-camera unit on loopback. It answers EEDvr's HTTP requests ({@code /app/<command>?...}
 * with the {@code {"result":0,"info":...}} JSON replies EEDvr parses; {@code /<card path>} for
 * files, with Content-Length unless told otherwise; {@code /app/getthumbnail?file=} for a JPEG), and pushes one JSON
 * message per write ({@code {"msgid":"mic"|"sd",...}}) to clients of its TCP push port. It serves
 * a card folder of small files it makes with the system's ffmpeg program (through NetDvrCamera's
 * helpers: videos, an event video, a timelapse video, a photo), and keeps what commands change:
 * recording, microphone, the setting values (main, ADAS and BSD tables), the camera in view, the
 * Wi-Fi name and password, the clock, taken snapshots and deleted files.
 * <p>
 * {@code EEDvrCamera.start(card).pointEEDvr()} starts it and points EEDvr at it (system
 * properties eedvr.host and eedvr.push.port, read when EEDvr's device object is made); the phone
 * must also have a Wi-Fi address in the camera's subnet (192.168.169.x), which is the host's part.
 */
public class EEDvrCamera {
    private static final String FIRMWARE = "STANDIN-1.0";
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyyMMddHHmmss");
    private static final String[] FOLDERS = {"DCIM/Movie", "DCIM/Event", "DCIM/Timelapse", "DCIM/Photo"};

    private final File card;
    private final HttpServer http;
    private final ServerSocket push;
    private final List<Socket> pushClients = new CopyOnWriteArrayList<>();
    /** Setting tables by kind ("", "adas", "bsd"): name -> {items, index}, and name -> value. */
    private final Map<String, Map<String, Object[]>> items = new LinkedHashMap<>();
    private final Map<String, Map<String, Integer>> values = new LinkedHashMap<>();

    private volatile String ssid = "CARDV-EE-STANDIN";
    private volatile String password = "12345678";
    private volatile long clockOffset;
    private volatile boolean chunked;
    private volatile String rtspPort = "";

    public static EEDvrCamera start(File card) throws IOException {
        return new EEDvrCamera(card);
    }

    private EEDvrCamera(File card) throws IOException {
        this.card = card;
        restoreSettings();
        if (!new File(card, "DCIM").isDirectory()) {
            makeCard();
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        push = new ServerSocket(0, 4, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 16);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "EEDvrCamera-http");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        Thread acceptor = new Thread(this::acceptPush, "EEDvrCamera-push");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Points EEDvr at this camera (its next device object). */
    public EEDvrCamera pointEEDvr() {
        System.setProperty("eedvr.host", "127.0.0.1:" + http.getAddress().getPort());
        System.setProperty("eedvr.push.port", String.valueOf(push.getLocalPort()));
        return this;
    }

    public void stop() {
        http.stop(0);
        try {
            push.close();
        } catch (IOException ignored) {
        }
        closePushClients();
    }

    public File getCard() {
        return card;
    }

    public boolean isRecording() {
        return value("", "rec") == 1;
    }

    public boolean isAudioOn() {
        return value("", "mic") == 1;
    }

    /** A setting's value in one table ("", "adas" or "bsd"), -1 when it has none. */
    public synchronized int value(String kind, String name) {
        Integer value = values.get(kind).get(name);
        return value == null ? -1 : value;
    }

    public String getSsid() {
        return ssid;
    }

    /** From now on files are sent without Content-Length (chunked), as a camera may. */
    public void serveChunked() {
        chunked = true;
    }

    /** From now on the live stream is named with its RTSP port (rtsp://host:554/live), as a camera may. */
    public void reportRtspPort() {
        rtspPort = ":554";
    }

    /** The phones connected to the push port. */
    public int pushClients() {
        return pushClients.size();
    }

    public String getPassword() {
        return password;
    }

    /** Card files, as paths below the card folder ("DCIM/Movie/..."). */
    public List<String> listFiles() {
        List<String> list = new ArrayList<>();
        for (File file : cardFiles()) {
            list.add(relative(file));
        }
        return list;
    }

    public static void main(String[] args) throws Exception {
        File card = new File(args.length > 0 ? args[0] : "eedvr-card");
        EEDvrCamera camera = start(card);
        System.out.println("-Deedvr.host=127.0.0.1:" + camera.http.getAddress().getPort()
                + " -Deedvr.push.port=" + camera.push.getLocalPort() + " card " + card.getAbsolutePath());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/app/")) {
                String host = exchange.getLocalAddress().getAddress().getHostAddress();
                Object reply = command(path.substring("/app/".length()), query, host);
                if (reply instanceof byte[]) {
                    reply(exchange, 200, "image/jpeg", (byte[]) reply);
                } else {
                    reply(exchange, reply == null ? 404 : 200, "application/json",
                            String.valueOf(reply == null ? "{\"result\":-1}" : reply).getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            File file = cardFile(path);
            if (file == null || !file.isFile()) {
                reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(200, chunked ? 0 : file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(pair.substring(0, i), java.net.URLDecoder.decode(pair.substring(i + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    /** The reply to /app/<cmd>: JSON text, JPEG bytes, or null for an unknown command. */
    private synchronized Object command(String cmd, Map<String, String> q, String host) throws IOException, InterruptedException {
        String param = q.get("param");
        String file = q.get("file");
        switch (cmd) {
            case "getproductinfo":
                return ok("{\"sp\":\"standin\"}");
            case "setsystime":
                try {
                    clockOffset = TIME.parse(q.get("date")).getTime() - System.currentTimeMillis();
                } catch (ParseException | NullPointerException e) {
                    return "{\"result\":-1}";
                }
                return ok(null);
            case "bdcapability": // GPS, ADAS, BSD, reboot on resolution change, Wi-Fi password, RTSP playback
                return ok("{\"value\":\"111010\"}");
            case "getdeviceattr":
                return ok("{\"ssid\":" + quote(ssid) + ",\"softver\":\"" + FIRMWARE + "\",\"hwver\":\"STANDIN-LCD\",\"camnum\":2}");
            case "getsdinfo":
                return ok("{\"status\":" + sdStatus() + "}");
            case "enterrecorder":
            case "snapshot":
                if ("snapshot".equals(cmd)) {
                    makePhoto(new Date(System.currentTimeMillis() + clockOffset));
                }
                return ok(null);
            case "getmediainfo":
                return ok("{\"rtsp\":\"rtsp://" + host + rtspPort + "/live\",\"transport\":\"tcp\",\"wifi_w\":1280,\"wifi_h\":720}");
            case "setting":
            case "playback":
                return "enter".equals(param) || "exit".equals(param) ? ok(null) : null;
            case "getparamitems":
            case "getadasparamitems":
            case "getbsdparamitems":
                return ok(items(kind(cmd)));
            case "getparamvalue":
            case "getadasparamvalue":
            case "getbsdparamvalue": {
                String kind = kind(cmd);
                if ("all".equals(param)) {
                    return ok(values(kind));
                }
                int value = value(kind, param);
                return value < 0 ? "{\"result\":-1}" : ok("{\"value\":" + value + "}");
            }
            case "setparamvalue":
            case "setadasparamvalue":
            case "setbsdparamvalue":
                return setValue(kind(cmd), param, q.get("value")) ? ok(null) : "{\"result\":-1}";
            case "setwifi":
                if (q.containsKey("wifissid")) {
                    ssid = q.get("wifissid");
                } else if (q.containsKey("wifipwd")) {
                    password = q.get("wifipwd");
                } else {
                    return "{\"result\":-1}";
                }
                return ok(null);
            case "wifireboot": // the access point restarts: the phone's links drop
                closePushClients();
                return ok(null);
            case "reset":
                restoreSettings();
                closePushClients();
                return ok(null);
            case "sdformat":
                for (File f : cardFiles()) {
                    f.delete();
                }
                pushAll("{\"msgid\":\"sd\",\"info\":{\"status\":" + sdStatus() + "}}");
                return ok(null);
            case "getfilelist":
                return ok(fileList());
            case "getthumbnail": {
                File f = file == null ? null : cardFile(file);
                return f == null || !f.isFile() ? null : NetDvrCamera.thumbnail(f);
            }
            case "gettotaltime": {
                File f = file == null ? null : cardFile(file);
                return f == null || !f.isFile() ? "{\"result\":-1}" : ok("{\"duration\":" + NetDvrCamera.duration(f) + "}");
            }
            case "deletefile": {
                File f = file == null ? null : cardFile(file);
                return f != null && f.isFile() && f.delete() ? ok(null) : "{\"result\":-1}";
            }
            default:
                return null;
        }
    }

    private static String kind(String cmd) {
        return cmd.contains("adas") ? "adas" : cmd.contains("bsd") ? "bsd" : "";
    }

    private static String ok(String info) {
        return "{\"result\":0" + (info == null ? "" : ",\"info\":" + info) + "}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private int sdStatus() {
        return new File(card, "DCIM").isDirectory() ? 1 : 2;
    }

    /** Takes a value the setting offers; the microphone's change is pushed. */
    private boolean setValue(String kind, String name, String text) {
        Object[] item = name == null ? null : items.get(kind).get(name);
        if (item == null || text == null || !text.matches("-?\\d+")) {
            return false;
        }
        int value = Integer.parseInt(text);
        for (int index : (int[]) item[1]) {
            if (index == value) {
                values.get(kind).put(name, value);
                if (kind.isEmpty() && "mic".equals(name)) {
                    pushAll("{\"msgid\":\"mic\",\"info\":{\"value\":" + value + "}}");
                }
                return true;
            }
        }
        return false;
    }

    private String items(String kind) {
        StringBuilder sb = new StringBuilder("[");
        for (Map.Entry<String, Object[]> e : items.get(kind).entrySet()) {
            StringBuilder names = new StringBuilder();
            for (String s : (String[]) e.getValue()[0]) {
                names.append(names.length() == 0 ? "" : ",").append(quote(s));
            }
            StringBuilder index = new StringBuilder();
            for (int i : (int[]) e.getValue()[1]) {
                index.append(index.length() == 0 ? "" : ",").append(i);
            }
            sb.append(sb.length() == 1 ? "" : ",").append("{\"name\":").append(quote(e.getKey()))
                    .append(",\"items\":[").append(names).append("],\"index\":[").append(index).append("]}");
        }
        return sb.append("]").toString();
    }

    private String values(String kind) {
        StringBuilder sb = new StringBuilder("[");
        for (Map.Entry<String, Integer> e : values.get(kind).entrySet()) {
            sb.append(sb.length() == 1 ? "" : ",").append("{\"name\":").append(quote(e.getKey()))
                    .append(",\"value\":").append(e.getValue()).append("}");
        }
        return sb.append("]").toString();
    }

    private synchronized void restoreSettings() {
        items.clear();
        values.clear();
        String[] offOn = {"off", "on"};
        int[] two = {0, 1};
        setting("", "rec", offOn, two, 1);
        setting("", "switchcam", new String[]{"front", "back"}, two, 0);
        setting("", "mic", offOn, two, 1);
        setting("", "osd", offOn, two, 1);
        setting("", "rec_resolution", new String[]{"1080P", "720P"}, two, 0);
        setting("", "rec_split_duration", new String[]{"1min", "3min", "5min"}, new int[]{1, 3, 5}, 1);
        setting("", "osd_gps", offOn, two, 1);
        setting("", "parking_monitor", offOn, two, 0);
        setting("", "park_record_time", new String[]{"12h", "24h", "48h"}, new int[]{0, 1, 2}, 1);
        setting("", "timelapse_rate", new String[]{"1fps", "2fps", "5fps"}, new int[]{1, 2, 5}, 1);
        setting("", "gsr_sensitivity", new String[]{"off", "low", "middle", "high"}, new int[]{0, 1, 2, 3}, 2);
        setting("", "key_tone", offOn, two, 1);
        setting("", "language", new String[]{"zh_CN", "zh_EN"}, two, 1);
        setting("", "screen_standby", new String[]{"off", "1min", "3min"}, new int[]{0, 1, 3}, 1);
        setting("adas", "adas_en", offOn, two, 1);
        setting("adas", "fcw_en", offOn, two, 1);
        setting("adas", "adas_sensitivity", new String[]{"low", "middle", "high"}, new int[]{0, 1, 2}, 1);
        setting("bsd", "bsd_en", offOn, two, 0);
        setting("bsd", "bsd_sensitivity", new String[]{"low", "middle", "high"}, new int[]{0, 1, 2}, 1);
    }

    private void setting(String kind, String name, String[] texts, int[] index, int value) {
        items.computeIfAbsent(kind, k -> new LinkedHashMap<>()).put(name, new Object[]{texts, index});
        values.computeIfAbsent(kind, k -> new LinkedHashMap<>()).put(name, value);
    }

    /** One folder entry per card folder; each file with its name, creation time and duration. */
    private String fileList() throws IOException, InterruptedException {
        StringBuilder sb = new StringBuilder("[");
        for (String folder : FOLDERS) {
            StringBuilder files = new StringBuilder();
            for (File file : listDir(new File(card, folder))) {
                files.append(files.length() == 0 ? "" : ",").append("{\"name\":").append(quote(relative(file)))
                        .append(",\"createtimestr\":\"").append(TIME.format(new Date(file.lastModified()))).append("\"");
                if (!file.getName().endsWith(".jpg")) {
                    files.append(",\"duration\":").append(NetDvrCamera.duration(file));
                }
                files.append("}");
            }
            sb.append(sb.length() == 1 ? "" : ",").append("{\"folder\":").append(quote(folder)).append(",\"files\":[").append(files).append("]}");
        }
        return sb.append("]").toString();
    }

    private String relative(File file) {
        return card.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
    }

    /** The card file at a path, or null when the path leaves the card folder. */
    private File cardFile(String path) throws IOException {
        File file = new File(card, path).getCanonicalFile();
        return file.toPath().startsWith(card.getCanonicalFile().toPath()) ? file : null;
    }

    private List<File> cardFiles() {
        List<File> list = new ArrayList<>();
        for (String folder : FOLDERS) {
            list.addAll(listDir(new File(card, folder)));
        }
        return list;
    }

    private static List<File> listDir(File dir) {
        List<File> list = new ArrayList<>();
        File[] files = dir.listFiles(File::isFile);
        if (files != null) {
            java.util.Arrays.sort(files);
            list.addAll(List.of(files));
        }
        return list;
    }

    // ---------------------------------------------------------------------------------------------
    // The card's files, made with ffmpeg; a file's time is its modification time

    private void makeCard() throws IOException {
        try {
            make(new File(card, "DCIM/Movie/REC_0001.mp4"), 2, "20240102153045");
            make(new File(card, "DCIM/Movie/REC_0002.mp4"), 1, "20240102160000");
            make(new File(card, "DCIM/Event/REC_lock_0003.mp4"), 1, "20240102153512");
            make(new File(card, "DCIM/Timelapse/REC_tlp_0004.mp4"), 1, "20240102154000");
            makePhoto(TIME.parse("20240102154010"));
        } catch (InterruptedException | ParseException e) {
            throw new IOException(e);
        }
    }

    private static void make(File file, int seconds, String time) throws IOException, InterruptedException, ParseException {
        NetDvrCamera.makeVideo(file, seconds);
        file.setLastModified(TIME.parse(time).getTime());
    }

    private void makePhoto(Date time) throws IOException, InterruptedException {
        int n = 0;
        for (File file : cardFiles()) {
            String name = file.getName();
            n = Math.max(n, Integer.parseInt(name.substring(name.lastIndexOf('_') + 1, name.lastIndexOf('.'))));
        }
        File photo = new File(card, String.format("DCIM/Photo/IMG_%04d.jpg", n + 1));
        NetDvrCamera.makeJpeg(photo, "orange");
        photo.setLastModified(time.getTime());
    }

    // ---------------------------------------------------------------------------------------------
    // TCP push: one JSON message per write

    private void acceptPush() {
        while (!push.isClosed()) {
            try {
                pushClients.add(push.accept());
            } catch (IOException e) {
                break;
            }
        }
    }

    private void pushAll(String message) {
        for (Socket socket : pushClients) {
            try {
                synchronized (socket) {
                    socket.getOutputStream().write(message.getBytes(StandardCharsets.UTF_8));
                    socket.getOutputStream().flush();
                    Thread.sleep(50);
                }
            } catch (IOException e) {
                pushClients.remove(socket);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Ends the push connections from the camera's side (as when its access point restarts), and tells
     * whether every phone then closed its own side.
     */
    public boolean closePushClients() {
        return NetDvrCamera.closeFromCamera(pushClients);
    }
}
