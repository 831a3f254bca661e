package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Wi-Fi dash cam that com.bd.dvrkit.NetDvr talks to (a device, not available):
 * a small camera on loopback. It answers NetDvr's HTTP requests ({@code /?custom=1&cmd=N[&par=][&str=]}
 * with the XML replies NetDvr parses; {@code /<card path>} for files, with {@code ?custom=1&cmd=4001}
 * for a JPEG thumbnail of a video), and pushes status lines ({@code <Status>N</Status>}) to clients
 * of its TCP push port. It serves a card folder of small files it makes with the system's ffmpeg
 * program (videos and an event video in MJPEG, a photo, GPS tracks), and keeps what commands change: recording,
 * microphone, the setting values, the Wi-Fi name and password, taken snapshots and deleted files.
 * <p>
 * {@code NetDvrCamera.start(card).pointNetDvr()} starts it and points NetDvr at it (system
 * properties netdvr.host and netdvr.push.port); the phone must also have a Wi-Fi address in the
 * camera's subnet (192.168.1.x), which is the host's part.
 */
public class NetDvrCamera {
    private static final String MODEL = "STANDIN";
    private static final String FIRMWARE = "STANDIN-1.0";
    private static final long CAPACITY = 8L << 30;
    private static final String[][] RESOLUTIONS = {{"1080P", "0"}, {"720P", "1"}};

    private final File card;
    private final HttpServer http;
    private final ServerSocket push;
    private final List<Socket> pushClients = new CopyOnWriteArrayList<>();
    private final Map<Integer, Integer> settings = new LinkedHashMap<>();

    private volatile boolean recording;
    private volatile int mode;
    private volatile String ssid = "CARDV-STANDIN";
    private volatile String passphrase = "12345678";
    private volatile boolean chunked;

    public static NetDvrCamera start(File card) throws IOException {
        return new NetDvrCamera(card);
    }

    private NetDvrCamera(File card) throws IOException {
        this.card = card;
        restoreSettings();
        if (!new File(card, "CARDV").isDirectory()) {
            makeCard();
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        push = new ServerSocket(0, 4, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 16);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "NetDvrCamera-http");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        Thread acceptor = new Thread(this::acceptPush, "NetDvrCamera-push");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Points NetDvr at this camera. */
    public NetDvrCamera pointNetDvr() {
        System.setProperty("netdvr.host", "127.0.0.1:" + http.getAddress().getPort());
        System.setProperty("netdvr.push.port", String.valueOf(push.getLocalPort()));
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
        return recording;
    }

    public boolean isAudioOn() {
        return setting(2007) != 0;
    }

    public synchronized int setting(int cmd) {
        Integer value = settings.get(cmd);
        return value == null ? -1 : value;
    }

    public String getSsid() {
        return ssid;
    }

    /** From now on files are sent without Content-Length (chunked), as a camera may. */
    public void serveChunked() {
        chunked = true;
    }

    /** Sends a status line to the phones so many times in one write, as a camera that queued them. */
    public void pushStatus(int status, int times) {
        for (Socket socket : pushClients) {
            send(socket, status, times);
        }
    }

    /** Card files, as paths below the card folder ("CARDV/MOVIE/..."), GPS tracks left out. */
    public List<String> listFiles() {
        List<String> list = new ArrayList<>();
        for (File file : cardFiles()) {
            list.add(relative(file));
        }
        return list;
    }

    public static void main(String[] args) throws Exception {
        File card = new File(args.length > 0 ? args[0] : "netdvr-card");
        NetDvrCamera camera = start(card);
        System.out.println("-Dnetdvr.host=127.0.0.1:" + camera.http.getAddress().getPort()
                + " -Dnetdvr.push.port=" + camera.push.getLocalPort() + " card " + card.getAbsolutePath());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String cmd = query.get("cmd");
            if ("/".equals(path) && cmd != null) {
                reply(exchange, 200, "text/xml", command(Integer.parseInt(cmd), query).getBytes(StandardCharsets.UTF_8));
                return;
            }
            File file = cardFile(path);
            if (file == null || !file.isFile()) {
                reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if ("4001".equals(cmd)) {
                reply(exchange, 200, "image/jpeg", thumbnail(file));
            } else if ("4005".equals(cmd)) {
                String body = "<Function><Cmd>4005</Cmd><Status>0</Status><String>Name:" + file.getName()
                        + ",Length:" + duration(file) + " s,</String></Function>";
                reply(exchange, 200, "text/xml", body.getBytes(StandardCharsets.UTF_8));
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

    private synchronized String command(int cmd, Map<String, String> q) throws IOException, InterruptedException {
        int par = q.containsKey("par") && q.get("par").matches("-?\\d+") ? Integer.parseInt(q.get("par")) : -1;
        String str = q.get("str");
        switch (cmd) {
            case 3035: // hello: the camera answers, the phone is connected
            case 3016: // heartbeat
            case 2019:
            case 3005: // date
            case 3006: // time
                return status(cmd, 0);
            case 3001: // mode: 1 movie, 2 playback, 3 menu
                mode = par;
                return status(cmd, 0);
            case 2001: // record on/off
                if (par == 0 || par == 1) {
                    setRecording(par == 1);
                }
                return status(cmd, 0);
            case 2007: // microphone on/off
                settings.put(2007, par == 0 ? 0 : 1);
                pushStatus(par == 0 ? 5 : 4);
                return status(cmd, 0);
            case 2017: // snapshot: a photo on the card
                String name = "PIC_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".JPG";
                File photo = new File(card, "CARDV/PHOTO/" + name);
                makeJpeg(photo, "orange");
                return status(cmd, 0);
            case 3003: // Wi-Fi name
                if (str != null) {
                    ssid = str;
                }
                return status(cmd, 0);
            case 3004: // Wi-Fi password
                if (str != null) {
                    passphrase = str;
                }
                return status(cmd, 0);
            case 3018: // reboot
                closePushClients();
                setRecording(false);
                return status(cmd, 0);
            case 3010: // format the card
                for (File file : cardFiles()) {
                    file.delete();
                }
                for (File gps : listTree(new File(card, "CARDV/GPS"))) {
                    gps.delete();
                }
                return status(cmd, 0);
            case 3011: // factory settings
                restoreSettings();
                return status(cmd, 0);
            case 3012:
                return "<Function><Cmd>3012</Cmd><Status>0</Status><String>" + FIRMWARE + "</String></Function>";
            case 9090:
                return "<Function><Cmd>9090</Cmd><Status>0</Status><String>" + MODEL + "</String></Function>";
            case 3024: // card present
                return "<Function><Cmd>3024</Cmd><Status>0</Status><Value>" + (card.isDirectory() ? 1 : 0) + "</Value></Function>";
            case 3017: // free|total bytes
                long used = 0;
                for (File file : listTree(new File(card, "CARDV"))) {
                    used += file.length();
                }
                return "<Function><Cmd>3017</Cmd><Status>0</Status><Value>" + (CAPACITY - used) + "|" + CAPACITY + "</Value></Function>";
            case 3029:
                return "<LIST><SSID>" + xml(ssid) + "</SSID><PASSPHRASE>" + xml(passphrase) + "</PASSPHRASE></LIST>";
            case 3031: // the menu items this camera has
                return "<LIST>"
                        + "<Item><Cmd>2002</Cmd><Name>MOVIE_SIZE</Name></Item>"
                        + "<Item><Cmd>2004</Cmd><Name>MOVIE_WDR</Name><MenuList>"
                        + "<Option><Index>0</Index><Id>OFF</Id></Option><Option><Index>1</Index><Id>ON</Id></Option>"
                        + "</MenuList></Item>"
                        + "<Item><Cmd>2011</Cmd><Name>GSENSOR</Name></Item>"
                        + "<Item><Cmd>6021</Cmd><Name>DATE_FORMAT</Name><MenuList>"
                        + "<Option><Index>0</Index><Id>YEAR/MON/DAY</Id></Option><Option><Index>1</Index><Id>DAY/MON/YEAR</Id></Option>"
                        + "</MenuList></Item>"
                        + "</LIST>";
            case 3030: {
                StringBuilder sb = new StringBuilder("<LIST>");
                for (String[] r : RESOLUTIONS) {
                    sb.append("<Item><Name>").append(r[0]).append("</Name><Index>").append(r[1]).append("</Index></Item>");
                }
                return sb.append("</LIST>").toString();
            }
            case 3014: { // all setting values, Cmd/Status pairs
                StringBuilder sb = new StringBuilder("<Function>");
                for (Map.Entry<Integer, Integer> e : settings.entrySet()) {
                    sb.append("<Cmd>").append(e.getKey()).append("</Cmd><Status>").append(e.getValue()).append("</Status>");
                }
                return sb.append("</Function>").toString();
            }
            case 3015:
                return fileList();
            case 4003: { // delete a file (path below the card, no drive)
                File file = str == null ? null : cardFile("/" + str.replace('\\', '/'));
                if (file == null || !file.isFile() || !file.delete()) {
                    return status(cmd, -1);
                }
                new File(card, "CARDV/GPS/" + base(file) + ".txt").delete();
                return status(cmd, 0);
            }
            default:
                if (settings.containsKey(cmd) && par >= 0) {
                    settings.put(cmd, par);
                    return status(cmd, 0);
                }
                return status(cmd, -256);
        }
    }

    private void setRecording(boolean on) {
        recording = on;
        pushStatus(on ? 1 : 2);
    }

    private void restoreSettings() {
        settings.put(2002, 0);  // resolution: 1080P
        settings.put(2003, 1);  // loop length: 1 min
        settings.put(2004, 0);  // WDR off
        settings.put(2007, 1);  // microphone on
        settings.put(2008, 1);  // time stamp on
        settings.put(2011, 2);  // G-sensor middle
        settings.put(2023, 0);  // flip off
        settings.put(6021, 0);  // date format YEAR/MON/DAY
    }

    private static String status(int cmd, int status) {
        return "<Function><Cmd>" + cmd + "</Cmd><Status>" + status + "</Status></Function>";
    }

    private String fileList() {
        SimpleDateFormat time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        StringBuilder sb = new StringBuilder("<LIST>");
        for (File file : cardFiles()) {
            sb.append("<ALLFile><File><NAME>").append(file.getName()).append("</NAME>")
                    .append("<FPATH>").append(fpath(file)).append("</FPATH>")
                    .append("<SIZE>").append(file.length()).append("</SIZE>")
                    .append("<TIME>").append(time.format(new Date(file.lastModified()))).append("</TIME>");
            if (new File(card, "CARDV/GPS/" + base(file) + ".txt").isFile()) {
                sb.append("<GPSPATH>/CARDV/GPS/").append(base(file)).append(".txt</GPSPATH>");
            }
            sb.append("</File></ALLFile>");
        }
        return sb.append("</LIST>").toString();
    }

    private String fpath(File file) {
        return "A:\\" + relative(file).replace('/', '\\');
    }

    private String relative(File file) {
        return card.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
    }

    private static String base(File file) {
        String name = file.getName();
        return name.substring(0, name.lastIndexOf('.'));
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The card file at an URL path, or null when the path leaves the card folder. */
    private File cardFile(String path) throws IOException {
        File file = new File(card, path).getCanonicalFile();
        return file.toPath().startsWith(card.getCanonicalFile().toPath()) ? file : null;
    }

    private List<File> cardFiles() {
        List<File> list = new ArrayList<>();
        for (String dir : new String[]{"CARDV/MOVIE", "CARDV/EMR", "CARDV/PHOTO"}) {
            list.addAll(listTree(new File(card, dir)));
        }
        return list;
    }

    private static List<File> listTree(File dir) {
        List<File> list = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            java.util.Arrays.sort(files);
            for (File file : files) {
                if (file.isDirectory()) {
                    list.addAll(listTree(file));
                } else {
                    list.add(file);
                }
            }
        }
        return list;
    }

    // ---------------------------------------------------------------------------------------------
    // The card's files, made with ffmpeg

    private void makeCard() throws IOException {
        try {
            makeMjpeg(new File(card, "CARDV/MOVIE/MOV_20240102153045.MP4"), 2);
            makeMjpeg(new File(card, "CARDV/MOVIE/MOV_20240102160000.MP4"), 1);
            makeMjpeg(new File(card, "CARDV/EMR/LOC_20240102153512.MP4"), 1);
            makeJpeg(new File(card, "CARDV/PHOTO/PIC_20240102154010.JPG"), "blue");
            writeTrack(new File(card, "CARDV/GPS/MOV_20240102153045.txt"), "2024/01/02 15:30:", 45);
            writeTrack(new File(card, "CARDV/GPS/LOC_20240102153512.txt"), "2024/01/02 15:35:", 12);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    static void makeVideo(File file, int seconds) throws IOException, InterruptedException {
        ffmpeg(null, "-f", "lavfi", "-i", "testsrc=size=160x90:rate=10", "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=8000",
                "-t", String.valueOf(seconds), "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest",
                "-f", "mp4", file.getPath());
    }

    /** This camera records MJPEG, whole JPEG frames (30 a second), which NetDvr's playback cuts out of the file. */
    private static void makeMjpeg(File file, int seconds) throws IOException, InterruptedException {
        ffmpeg(null, "-f", "lavfi", "-i", "testsrc=size=160x90:rate=30", "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=8000",
                "-t", String.valueOf(seconds), "-c:v", "mjpeg", "-c:a", "aac", "-shortest", "-f", "mp4", file.getPath());
    }

    static void makeJpeg(File file, String color) throws IOException, InterruptedException {
        ffmpeg(null, "-f", "lavfi", "-i", "color=c=" + color + ":size=160x90", "-frames:v", "1", "-f", "image2", file.getPath());
    }

    private static void writeTrack(File file, String minute, int second) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            sb.append(String.format("%s%02d N:22.5431%02d E:114.0579%02d 42.50 0/0 90 35.0 9\n", minute, second + i, i, i));
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    static byte[] thumbnail(File file) throws IOException, InterruptedException {
        if (file.getName().toLowerCase().endsWith(".jpg")) {
            return Files.readAllBytes(file.toPath());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ffmpeg(out, "-i", file.getPath(), "-frames:v", "1", "-f", "image2pipe", "-vcodec", "mjpeg", "-");
        return out.toByteArray();
    }

    static int duration(File file) throws IOException, InterruptedException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath())
                .redirectErrorStream(true).start();
        p.getInputStream().transferTo(out);
        p.waitFor();
        return (int) Math.round(Double.parseDouble(out.toString().trim()));
    }

    /** Runs ffmpeg; its standard output goes to out (or is dropped). */
    private static void ffmpeg(OutputStream out, String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-v", "error", "-nostdin", "-y"));
        command.addAll(List.of(args));
        if (out == null) {
            new File(args[args.length - 1]).getParentFile().mkdirs();
        }
        Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try (InputStream in = p.getInputStream()) {
            in.transferTo(out != null ? out : OutputStream.nullOutputStream());
        }
        if (p.waitFor() != 0) {
            throw new IOException("ffmpeg failed: " + command);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // TCP push: one status line per write

    private void acceptPush() {
        while (!push.isClosed()) {
            try {
                Socket socket = push.accept();
                pushClients.add(socket);
                send(socket, recording ? 1 : 2);
                send(socket, isAudioOn() ? 4 : 5);
            } catch (IOException e) {
                break;
            }
        }
    }

    private void pushStatus(int status) {
        for (Socket socket : pushClients) {
            send(socket, status);
        }
    }

    private void send(Socket socket, int status) {
        send(socket, status, 1);
    }

    private void send(Socket socket, int status, int times) {
        try {
            synchronized (socket) {
                socket.getOutputStream().write(("<Function><Status>" + status + "</Status></Function>\n").repeat(times).getBytes(StandardCharsets.UTF_8));
                socket.getOutputStream().flush();
                Thread.sleep(50);
            }
        } catch (IOException e) {
            pushClients.remove(socket);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Ends the push connections from the camera's side (as when it restarts); see {@link #closeFromCamera}. */
    public boolean closePushClients() {
        return closeFromCamera(pushClients);
    }

    /**
     * Ends each push connection from the camera's side, waits up to 30 s for each phone to close its
     * own side, and tells whether every phone did.
     */
    static boolean closeFromCamera(List<Socket> pushClients) {
        boolean closedByPhones = true;
        for (Socket socket : pushClients) {
            try {
                socket.shutdownOutput();
                socket.setSoTimeout(30000);
                closedByPhones &= socket.getInputStream().read() == -1;
            } catch (java.net.SocketTimeoutException e) {
                closedByPhones = false;
            } catch (IOException ignored) {
                // the phone had already gone
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            pushClients.remove(socket);
        }
        return closedByPhones;
    }
}
