package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the maker's update server that com.bd.phonedvr.UpdateManager asks (not available):
 * a small HTTP server on loopback. For one user folder it serves {@code /<user>/source.json}
 * ({@code {"source": <versionCode>}}), {@code /<user>/version.json} (the version, package, download
 * folder, file name, MD5 and size of the published APK) and the APK itself under
 * {@code /<user>/apks/<name>} with its Content-Length. {@link #publish} puts out a release; the MD5
 * and size are those of the bytes published.
 * <p>
 * {@code UpdateServer.start("user").pointUpdateManager()} starts it and points UpdateManager at it
 * (system property update.host).
 */
public class UpdateServer {
    private final String user;
    private final HttpServer http;

    private volatile int versionCode;
    private volatile String versionName = "";
    private volatile String packageName = "";
    private volatile byte[] apk = new byte[0];

    public static UpdateServer start(String user) throws IOException {
        return new UpdateServer(user);
    }

    private UpdateServer(String user) throws IOException {
        this.user = user;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/" + user + "/", this::handle);
        http.start();
    }

    public String host() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public UpdateServer pointUpdateManager() {
        System.setProperty("update.host", host());
        return this;
    }

    public void publish(String packageName, int versionCode, String versionName, byte[] apk) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.apk = apk;
    }

    public void stop() {
        http.stop(0);
    }

    private String apkName() {
        return "PhoneDvr_v" + versionName + ".apk";
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(user.length() + 2);
        byte[] body;
        String type = "application/json";
        if (path.equals("source.json")) {
            body = ("{\"source\":" + versionCode + "}").getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("version.json")) {
            byte[] file = apk;
            body = ("{\"versionCode\":" + versionCode + ",\"versionName\":\"" + versionName
                    + "\",\"packageName\":\"" + packageName + "\",\"baseUrl\":\"" + host() + "/" + user + "/apks"
                    + "\",\"name\":\"" + apkName() + "\",\"md5\":\"" + md5(file) + "\",\"size\":" + file.length
                    + ",\"doc\":[]}").getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("apks/" + apkName())) {
            body = apk;
            type = "application/vnd.android.package-archive";
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the server for a user folder with a release of the given code and name, until killed. */
    public static void main(String[] args) throws IOException {
        UpdateServer server = start(args.length > 0 ? args[0] : "phonedvr");
        byte[] apk = new byte[64 * 1024];
        new java.util.Random(1).nextBytes(apk);
        server.publish("com.bd.phonedvr", args.length > 1 ? Integer.parseInt(args[1]) : 2,
                args.length > 2 ? args[2] : "1.1", apk);
        System.out.println("-Dupdate.host=" + server.host());
    }
}
