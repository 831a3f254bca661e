/*
 * Checks a remote server for a newer build of the app, downloads the package file, verifies it by
 * MD5 and hands its path to a listener for installation. One shared instance holds the last
 * fetched Version, the listener and a running flag. checkUpdate fills the Version on a background
 * thread, and startUpdate downloads only when that Version reports a code above the installed one.
 * The newer code and name are also stored in private preferences, so hasUpdate can answer after a
 * restart once loadLocalNewVersion has run. Static helpers open the system installer or the store
 * page.
 */
package com.bd.phonedvr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.bd.dvrkit.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class UpdateManager {
    /**
     * Guard shared by checkUpdate and startUpdate: 0 means idle and 1 means a check or download is
     * in progress. compareAndSet(0, 1) lets only one of them run at a time, and the worker thread
     * and download callbacks set it back to 0.
     */
    private AtomicInteger isRunning;
    /**
     * Latest build as read from the server's version.json. A versionCode of 0 marks it as
     * unusable, because it then never compares above the installed code.
     */
    public static class Version {
        public String versionName;
        public int versionCode;
        public String packageName;
        public String md5;
        public int size;
        public String baseUrl;
        public String name;
        public List<String> doc;

        /**
         * Strings start empty rather than null, so the md5.equals and isEmpty checks in
         * checkUpdate and startUpdate work before any fetch.
         */
        public Version() {
            versionName = "";
            packageName = "";
            baseUrl = "";
            name = "";
            md5 = "";
        }

        /**
         * Clears only versionCode; the other fields keep their old values but are ignored, because
         * every use first requires versionCode to be above the installed code.
         */
        void reset() {
            versionCode = 0;
        }
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, under the
     * JVM's class-initialization lock.
     */
    private static class UpdateManagerHolder {
        private static final UpdateManager INSTANCE = new UpdateManager();
    }

    public static UpdateManager getInstance() {
        return UpdateManagerHolder.INSTANCE;
    }

    /**
     * Most of these are invoked from the checker thread or OkHttp's callback thread rather than
     * the caller's thread, so implementations that touch views must switch threads themselves.
     */
    public interface UpdateListener {
        void onChecking();
        void onNoUpdates();
        void onNewUpdates(Version version);
        void onUpdateProgress(int totalKB, int curKB);
        void onNetworkUnavailable();
        void onNetworkAnomaly();
        void onUpdateInstall(String path);
        void onUpdateError();
    }
    private UpdateListener mUpdateListener;

    /**
     * Only one listener is kept, and registering replaces the previous one. After unregister,
     * callbacks still in flight find null and skip.
     */
    public void register(UpdateListener listener) {
        mUpdateListener = listener;
    }

    public void unregister() {
        mUpdateListener = null;
    }

    private Version version;
    private Call mDownloadCall;

    private UpdateManager() {
        isRunning = new AtomicInteger();
        version = new Version();
    }

    /**
     * In-memory copy of the newest code and name found by a check, mirrored in preferences by
     * saveLocalNewVersion.
     */
    private int newVersionCode;
    private String newVersionName;
    private static final String APP_SETTINGS = "app_settings";
    private static final String NEW_VERSION_CODE = "new_version_code";
    private static final String NEW_VERSION_NAME = "new_version_name";

    /**
     * Copies the current Version's code and name into the cache fields and preferences. apply
     * writes asynchronously, so the values are visible in memory at once but reach disk later.
     */
    private void saveLocalNewVersion(Context ctx) {
        newVersionCode = version.versionCode;
        newVersionName = version.versionName;

        SharedPreferences.Editor editor = ctx.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putInt(NEW_VERSION_CODE, newVersionCode);
        editor.putString(NEW_VERSION_NAME, newVersionName);
        editor.apply();
    }

    /**
     * Fills each cache field from preferences only while it is still unset (code 0 or empty name),
     * so a value saved in this process wins over the stored one. The defaults 0 and "" make
     * hasUpdate return false.
     */
    public void loadLocalNewVersion(Context ctx) {
        if (newVersionCode == 0) {
            newVersionCode = ctx.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE).getInt(NEW_VERSION_CODE, 0);
        }
        if (TextUtils.isEmpty(newVersionName)) {
            newVersionName = ctx.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE).getString(NEW_VERSION_NAME, "");
        }
    }

    /**
     * Compares the cached code, not the live Version, with the installed one. For example, stored
     * 12 against installed 11 gives true, while 0 from empty preferences gives false.
     */
    public boolean hasUpdate(Context ctx) {
        int versionCode = Util.getVersionCode(ctx);
        if (newVersionCode > versionCode) {
            return true;
        }
        return false;
    }

    /**
     * Before using the network, it reuses an already downloaded package. If the held Version is
     * newer and the file in the apks folder matches its MD5, onNewUpdates fires at once on the
     * caller's thread.
     */
    public void checkUpdate(final Context ctx) {
        int versionCode = Util.getVersionCode(ctx);
        if (version.versionCode > versionCode) {
            File f = newApk(ctx, version.name);
            if (f.exists() && version.md5.equals(Util.getFileMD5(f))) {
                if (mUpdateListener != null) {
                    mUpdateListener.onNewUpdates(version);
                }
                return;
            }
        }

        // The server path is keyed by the USER meta-data value. Without that value, or while
        // another check or download runs, the call returns without any callback.
        String user = Util.getMetaData(ctx, "USER");
        if (TextUtils.isEmpty(user) || !isRunning.compareAndSet(0, 1)) {
            return;
        }
        if (mUpdateListener != null) {
            mUpdateListener.onChecking();
        }
        // Makes two requests in order: source.json gives a code cheaply, and version.json is
        // fetched only if that code beats the installed one. For example, with 11 installed and a
        // source code of 12, a version.json code of 12 saves and reports the update, while a
        // version.json code of 11 reports no updates.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 0 means the version source could not be fetched
                int newVersion = newVersionCode(user);
                if (newVersion > versionCode) {
                    // A failed fetch or parse resets versionCode to 0 inside newVersionInfo, so
                    // later startUpdate calls return early.
                    if (!newVersionInfo(user)) {
                        if (mUpdateListener != null) {
                            mUpdateListener.onNetworkAnomaly();
                        }
                    } else if (version.versionCode > versionCode) {
                        saveLocalNewVersion(ctx);
                        if (mUpdateListener != null) {
                            mUpdateListener.onNewUpdates(version);
                        }
                    } else {
                        if (mUpdateListener != null) {
                            mUpdateListener.onNoUpdates();
                        }
                    }
                } else {
                    // A source code at or below the installed one counts as no update, except for
                    // 0.
                    if (newVersion == 0) {
                        if (mUpdateListener != null) {
                            mUpdateListener.onNetworkAnomaly();
                        }
                    } else {
                        if (mUpdateListener != null) {
                            mUpdateListener.onNoUpdates();
                        }
                    }
                }
                isRunning.set(0);
            }
        }).start();
    }

    /**
     * Requires a prior successful check; if the held Version is not newer, it returns silently. A
     * file that already matches the MD5 is passed straight to onUpdateInstall without downloading.
     */
    public void startUpdate(final Context ctx) {
        int versionCode = Util.getVersionCode(ctx);
        final File apk;
        if (version.versionCode > versionCode) {
            // newApk also deletes every other file in the apks folder, so older packages are
            // removed before the download.
            apk = newApk(ctx, version.name);
            if (apk.exists() && version.md5.equals(Util.getFileMD5(apk))) {
                if (mUpdateListener != null) {
                    mUpdateListener.onUpdateInstall(apk.getAbsolutePath());
                }
                return;
            }
        } else return;

        if (TextUtils.isEmpty(version.baseUrl) || TextUtils.isEmpty(version.name) || !isRunning.compareAndSet(0, 1)) {
            return;
        }
        if (mUpdateListener != null) {
            mUpdateListener.onUpdateProgress(0, 0);
        }
        // Removes a partial or mismatched file from an earlier attempt, so the new stream starts
        // from an empty file.
        if (apk.exists()) {
            apk.delete();
        }

        // The package URL joins baseUrl and name with a slash; both come from version.json.
        String url = version.baseUrl + "/" + version.name;
        Request request = new Request.Builder()
                .url(url)
                .build();
        // Each request builds its own client, with the same timeout for connect, write and read.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .build();
        mDownloadCall = client.newCall(request);
        // enqueue runs the download on OkHttp's threads and returns at once. mDownloadCall is kept
        // so stopUpdate can cancel it.
        mDownloadCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A canceled call ends here silently; only real failures reach onUpdateError.
                if (mUpdateListener != null && !call.isCanceled()) {
                    mUpdateListener.onUpdateError();
                }
                isRunning.set(0);
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[16 * 1024];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    // contentLength is -1 when the server sends no length, which -1 / 1024 turns
                    // into a total of 0 KB in progress reports.
                    long total = response.body().contentLength();
                    long current = 0;
                    is = response.body().byteStream();
                    fos = new FileOutputStream(apk);
                    // Progress is reported in KB. For example, a 5,242,880-byte file after 32
                    // reads of 16 KB reports (5120, 512).
                    while ((len = is.read(buf)) != -1) {
                        current += len;
                        fos.write(buf, 0, len);
                        if (mUpdateListener != null) {
                            mUpdateListener.onUpdateProgress((int)(total / 1024), (int) (current / 1024));
                        }
                    }
                    fos.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // a download stopped by stopUpdate is neither installed nor reported
                if (!call.isCanceled() && apk.exists() && version.md5.equals(Util.getFileMD5(apk))) {
                    if (mUpdateListener != null) {
                        mUpdateListener.onUpdateInstall(apk.getAbsolutePath());
                    }
                } else {
                    if (mUpdateListener != null && !call.isCanceled()) {
                        mUpdateListener.onUpdateError();
                    }
                }
                // Cleared after either outcome, so another check or download may start.
                isRunning.set(0);
            }
        });
    }

    /**
     * Resetting versionCode makes later startUpdate and checkUpdate calls skip the cached-file
     * path until a new check succeeds. Canceling makes the callbacks see isCanceled and stay
     * quiet. isRunning is cleared by those callbacks, not here.
     */
    public void stopUpdate(Context ctx) {
        version.reset();
        if (mDownloadCall != null) {
            mDownloadCall.cancel();
        }
    }

    // Returns the target apk file and removes any other stale apks in the directory
    private File newApk(Context ctx, String name) {
        // The folder lies in the app-specific external files directory; mkdirs covers the case
        // where it does not exist yet.
        File dir = ctx.getExternalFilesDir("apks");
        if (!dir.exists()) {
            dir.mkdirs();
        } else {
            File[] fs = dir.listFiles();
            if (fs != null && fs.length > 0) {
                for (File f : fs) {
                    // Only the file with exactly the target name survives, so with an empty name
                    // every file in the folder is deleted.
                    if (!f.getName().equals(name)) {
                        f.delete();
                    }
                }
            }
        }
        return new File(dir, name);
    }

    /**
     * Returns the "source" integer from source.json; a missing key, bad JSON or a network error
     * all give 0. It blocks, and it is called only from the checker thread.
     */
    private int newVersionCode(String user) {
        String url = System.getProperty("update.host", HOST) + "/" + user + "/source.json";
        Request request = new Request.Builder()
                .url(url)
                .build();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .build();
        Call call = client.newCall(request);
        Response resp;
        try {
            resp = call.execute();
            String s = resp.body().string();
            JSONObject jo = new JSONObject(s);
            if (jo.has("source")) {
                return jo.getInt("source");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Blocks on version.json and copies seven fields into the shared Version, returning false
     * after reset on any error. A missing key throws partway through, so earlier fields may
     * already be overwritten, but versionCode 0 leaves them unused.
     */
    private boolean newVersionInfo(String user) {
        String url = System.getProperty("update.host", HOST) + "/" + user + "/version.json";
        Request request = new Request.Builder()
                .url(url)
                .build();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .build();
        Call call = client.newCall(request);
        Response resp;
        try {
            resp = call.execute();
            String s = resp.body().string();
            JSONObject jo = new JSONObject(s);
            version.versionCode = jo.getInt("versionCode");
            version.versionName = jo.getString("versionName");
            version.packageName = jo.getString("packageName");
            version.baseUrl = jo.getString("baseUrl");
            version.name = jo.getString("name");
            version.md5 = jo.getString("md5");
            version.size = jo.getInt("size");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            version.reset();
        }
        return false;
    }

    /**
     * Above SDK 23 the file is exposed through FileProvider with a read grant, since a plain file
     * URI cannot be handed to another app there; older releases use the file URI directly.
     * FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context.
     */
    private static void installApp(Context ctx, String path, String authority) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT > 23) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(ctx, authority, new File(path));
        } else {
            uri = Uri.fromFile(new File(path));
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        ctx.startActivity(intent);
    }

    /**
     * Uses the authority formed from the package name plus ".fileprovider", which must match a
     * provider declared in the manifest with a path covering the apks folder.
     */
    public static void installApp(Context ctx, String path) {
        installApp(ctx, path, ctx.getPackageName() + ".fileprovider");
    }

    /**
     * Tries the store app's market scheme first and falls back to the web page if no activity
     * handles it. Errors, such as no app for the web URL, are logged and swallowed.
     */
    public static void market(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return;
            }
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The system property update.host, read where each address is built, points the check at another server (a stand-in).
    public static final String HOST = "http://www.vendor.example/app/PhoneDvr";
    /**
     * Timeout in milliseconds for every request, including each read of the download stream.
     */
    public static final long TIME_OUT = 3000;
}
