/*
 * Holds app-wide static state and helpers shared across screens. An activity registry feeds
 * appToMain, which finishes the screens above MainActivity, and restart, which finishes all
 * registered screens and relaunches MainActivity. Other helpers build custom toasts and chooser
 * intents that share files through content or file URIs. Recorded images and videos are registered
 * in or copied into the shared MediaStore collections, with a different path before and after API
 * 29. Two location sources, the fused client and LocationManager, both write the latest fix into
 * the shared mLocation field.
 */
package com.bd.phonedvr;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.bd.dvrkit.AbstractDvr;
import com.bd.dvrkit.DvrFile;
import com.bd.dvrkit.MyLog;
import com.bd.phonedvr.databinding.ToastViewBinding;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Lint's missing-permission check is suppressed for the whole class. The two methods that request
 * location updates check both location permissions before asking.
 */
@SuppressLint("MissingPermission")
public class App {
    /**
     * These mutable static fields are shared by any screen that reads them. Nothing in this class
     * reads or writes them after initialisation.
     */
    public static boolean hasLauncher = true;
    public static boolean hasPreview = false;
    public static ArrayList<DvrFile> selectArray = new ArrayList<>();
    public static int selectIndex = 0;
    public static ArrayList<Bean> beans = new ArrayList<>();
    public static int beanCode = 0;
    public static int cellWidth, cellHeight;
    public static DvrFile select = null;
    /**
     * Keeps registration order and holds strong references until removeActivity is called.
     * appToMain and restart walk it from the newest end.
     */
    private static final ArrayList<Activity> sActivitys = new ArrayList<>();

    public static void addActivity(Activity act) {
        sActivitys.add(act);
    }
    public static void removeActivity(Activity act) {
        sActivitys.remove(act);
    }
    /**
     * Returns the first registered activity whose runtime class equals cls exactly, so a subclass
     * does not match. Returns null when none is registered.
     */
    public static Activity getActivity(Class<? extends  Activity> cls) {
        for (int i=0; i<sActivitys.size(); i++) {
            Activity activity = sActivitys.get(i);
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }
    /**
     * Entries are collected into a separate list before any finish() call, so the loop never walks
     * the live registry while screens close.
     */
    public static void appToMain(boolean anim) {
        MyLog.i("UI", "appToMain");
        ArrayList<Activity> finish = new ArrayList<>();
        // The walk stops before index 0, so the oldest entry is never finished here. It also stops
        // at the first MainActivity from the top. For [Main, A, B], B then A are finished; for [X,
        // A], only A is finished.
        for (int index=sActivitys.size()-1; index>0; index--) {
            Activity activity = sActivitys.get(index);
            if (activity instanceof MainActivity) {
                break;
            }
            finish.add(activity);
        }
        for (Activity activity : finish) {
            if (!activity.isFinishing()) {
                MyLog.i("UI", activity+"#finish");
                activity.finish();
                // A 0,0 transition right after finish() suppresses the exit animation when anim is
                // false.
                if (!anim) {
                    activity.overridePendingTransition(0, 0);
                }
            }
        }
    }
    public static void restart(Application app) {
        MyLog.i("UI", "restart");
        ArrayList<Activity> finish = new ArrayList<>();
        // Unlike appToMain, this walk includes index 0, so every registered activity is finished
        // newest-first and without animation.
        for (int index=sActivitys.size()-1; index>=0; index--) {
            finish.add(sActivitys.get(index));
        }
        for (Activity activity : finish) {
            if (!activity.isFinishing()) {
                MyLog.i("UI", activity+"#finish");
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }
        // The start comes from the Application context, which is not an Activity, so NEW_TASK is
        // required. CLEAR_TOP removes anything stacked above an existing MainActivity in that
        // task.
        Intent intent = new Intent(app, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }

    /**
     * Inflates the custom toast layout and places it with no horizontal offset and a 25 px
     * vertical offset from the gravity edge. The caller must call show().
     */
    public static Toast makeToast(Context context, int gravity, int resId) {
        ToastViewBinding binding = ToastViewBinding.inflate(LayoutInflater.from(context));
        binding.text.setText(resId);
        Toast toast = new Toast(context);
        toast.setView(binding.getRoot());
        toast.setGravity(gravity, 0, 25);
        return toast;
    }

    /**
     * Same as the resource-id overload, but sets literal text.
     */
    public static Toast makeToast(Context context, int gravity, String str) {
        ToastViewBinding binding = ToastViewBinding.inflate(LayoutInflater.from(context));
        binding.text.setText(str);
        Toast toast = new Toast(context);
        toast.setView(binding.getRoot());
        toast.setGravity(gravity, 0, 25);
        return toast;
    }

    /**
     * Splits time into time/60 and time%60, each padded to two digits. For example, 125 gives
     * "02:05" and 6000 gives "100:00".
     */
    public static String getTimeString(int time) {
        int h = time / 60;
        int m = time % 60;
        return String.format("%02d:%02d", h, m);
    }

    /**
     * 根据视频转Uri
     */
    private static Uri getVideoContentUri(Context context, File videoFile) {
        // Tries three sources in order. First, it looks for an existing video row whose DATA
        // column equals the absolute path. Second, it inserts a new row holding only that path.
        // Third, it falls back to a FileProvider URI under "<package>.fileprovider", which throws
        // if the provider's paths do not cover the file.
        String filePath = videoFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=?",
                new String[]{filePath}, null);
        Uri uri = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The projection holds only _ID, so this column index is 0.
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                uri =  Uri.withAppendedPath(Uri.parse("content://media/external/video/media"), "" + id);
            }
            cursor.close();
        }

        if (uri == null) {
            // Insert failures are logged and swallowed so the FileProvider fallback still runs.
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, filePath);
                uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
               e.printStackTrace();
            }
        }

        if (uri == null) {
            uri = FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider", videoFile);
        }
        return uri;
    }

    /**
     * Wraps an ACTION_SEND intent carrying the file as EXTRA_STREAM in a chooser with an empty
     * title. On API 24 and above, the receiver is granted read access to a content URI; below
     * that, a plain file URI is sent.
     */
    private static Intent shareFileIntent(Context context, File file, String mime) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(mime);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (mime.equals("video/*")) {
                uri = getVideoContentUri(context, file);
            } else {
                uri = FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider", file);
            }
        } else {
            uri = Uri.fromFile(file);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        return Intent.createChooser(shareIntent, "");
    }

    public static Intent shareImageIntent(Context context, File file) {
        return shareFileIntent(context, file, "image/*");
    }

    public static Intent shareVideoIntent(Context context, File file) {
        return shareFileIntent(context, file, "video/*");
    }

    /**
     * dateTaken is in milliseconds. DATE_TAKEN keeps milliseconds, while DATE_MODIFIED and
     * DATE_ADDED get whole seconds, so 5000 becomes 5. SIZE is the file length at the moment of
     * the call.
     */
    private static ContentValues getImageContentValues(Context context, File imageFile, long dateTaken) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, imageFile.getName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        long takeTime = dateTaken / 1000;
        values.put(MediaStore.Images.Media.DATE_MODIFIED, takeTime);
        values.put(MediaStore.Images.Media.DATE_ADDED, takeTime);
        values.put(MediaStore.Images.Media.ORIENTATION, 0);
        values.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
        values.put(MediaStore.Images.Media.SIZE, imageFile.length());
        return values;
    }

    private static ContentValues getVideoContentValues(Context context, File videoFile, long dateTaken) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, videoFile.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, videoFile.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
        long takeTime = dateTaken / 1000;
        values.put(MediaStore.Video.Media.DATE_MODIFIED, takeTime);
        values.put(MediaStore.Video.Media.DATE_ADDED, takeTime);
        values.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
        values.put(MediaStore.Video.Media.SIZE, videoFile.length());
        return values;
    }

    /**
     * Registers a file that already exists on disk rather than copying it. On API 31 and above,
     * the row goes to the external_primary collection under Pictures. Otherwise, it goes to the
     * legacy external collection keyed by DATA. Either way, a media-scan broadcast for the file
     * follows.
     */
    public static void saveImageFile(Context context, File file) {
        MyLog.i("zzz", "saveImageFile");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = getImageContentValues(context, file, System.currentTimeMillis());
            // The literal "relative_path" is the MediaStore RELATIVE_PATH column name.
            values.put("relative_path", Environment.DIRECTORY_PICTURES);
            resolver.insert(MediaStore.Images.Media.getContentUri("external_primary"), values);
        } else {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = getImageContentValues(context, file, System.currentTimeMillis());
            // DATA was already set by getImageContentValues, so this line writes the same value
            // again.
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());   // 设置文件路径，否则会找不到
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values); // 调用这个接口保存
        }
        Intent scanImg = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The scanner reads only file URIs, which this action may carry on every API level.
        Uri imgUri = Uri.fromFile(file);
        scanImg.setData(imgUri);
        context.sendBroadcast(scanImg);
    }

    /**
     * Mirrors saveImageFile for videos, using the Movies directory and the video collection.
     */
    public static void saveVideoFile(Context context, File file) {
        MyLog.i("zzz", "saveVideoFile");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = getVideoContentValues(context, file, System.currentTimeMillis());
            values.put("relative_path", Environment.DIRECTORY_MOVIES);
            resolver.insert(MediaStore.Video.Media.getContentUri("external_primary"), values);
        } else {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = getVideoContentValues(context, file, System.currentTimeMillis());
            // DATA was already set by getVideoContentValues, so this line writes the same value
            // again.
            values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());   // 设置文件路径，否则会找不到
            resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values); // 调用这个接口保存
        }
        Intent scanVideo = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The scanner reads only file URIs, which this action may carry on every API level.
        Uri videoUri = Uri.fromFile(file);
        scanVideo.setData(videoUri);
        context.sendBroadcast(scanVideo);
    }

    /**
     * Returns a File in the public Pictures directory without creating the file itself. The result
     * of mkdirs is not checked.
     */
    public static File getSavePicturesFile(String name) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return new File(dir, name);
    }
    /**
     * Same as getSavePicturesFile, but for the public Movies directory.
     */
    public static File getSaveMoviesFile(String name) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        return new File(dir, name);
    }

    /**
     * If the resource cannot be decoded as a bitmap, nothing is written. Otherwise it compresses
     * at JPEG quality 100. The nested finally blocks make the bitmap recycle even when close
     * throws. A failed write can leave a partial file behind.
     */
    public static void saveJpeg(Context context, int resId, File file) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap != null) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        bitmap.recycle();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Reads the asset as UTF-8 line by line and joins the lines with no separator, so "a\nb"
     * becomes "ab". On IOException, whatever was read so far is returned, which can be an empty
     * string.
     */
    public static String getAssetsString(Context context, String name) {
        StringBuilder stringBuilder = new StringBuilder();
        try (InputStream inputStream = context.getAssets().open(name);
             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"))) {
            String line = "";
            while ((line = bufferedReader.readLine()) != null)
                stringBuilder.append(line);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * The buffer is sized from file.length() and filled with one read call. Exceptions from open
     * or read reach the caller, while close errors are ignored.
     */
    public static byte[] readFileToByteArray(File file) throws IOException {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            fis.read(data);
            return data;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * FileOutputStream truncates an existing file before writing. Open and write errors propagate,
     * while close errors are swallowed.
     */
    public static void writeByteArrayToFile(File file, byte[] data) throws IOException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(data);
            fos.flush();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * String.getBytes() with no argument uses the platform default charset, which is UTF-8 on
     * Android.
     */
    public static void writeByteArrayToFile(File file, String string) throws IOException {
        writeByteArrayToFile(file, string.getBytes());
    }

    /**
     * Below API 29, it copies src to dst and registers dst through saveVideoFile, logging any
     * IOException. From API 29 on, dst is ignored. A Movies row is inserted, and src is streamed
     * into it through the resolver.
     */
    public static void saveVideo(Context context, File src, File dst) {
        MyLog.i("zzz", "saveVideo: "+src.getAbsolutePath());
        if (Build.VERSION.SDK_INT < 29) {
            try {
                AbstractDvr.copy(src, dst);
                saveVideoFile(context, dst);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
        OutputStream fos = null;
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Video.VideoColumns.DESCRIPTION, src.getName());
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, src.getName());
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "video/mp4");
        contentValues.put(MediaStore.MediaColumns.TITLE, src.getName());
        contentValues.put(MediaStore.Video.VideoColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);

        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        ContentResolver contentResolver = context.getContentResolver();
        // insert returns the new row's URI, which replaces the collection URI held in uri.
        uri = contentResolver.insert(uri, contentValues);

        // Only the input stream is managed by try-with-resources. fos is opened inside the block,
        // so it is closed separately in finally.
        try (InputStream inputStream = new BufferedInputStream(Files.newInputStream(src.toPath()))) {
            fos = contentResolver.openOutputStream(uri);
            byte[] b = new byte[4096];
            int len;
            // A read returns -1 at end of file. It cannot return 0 here because the 4 KB buffer is
            // never empty, so the loop ends exactly at end of file.
            while ((len = inputStream.read(b)) > 0) {
                fos.write(b, 0, len);
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // a row without its whole file is not left in the gallery
            if (uri != null) {
                contentResolver.delete(uri, null, null);
                uri = null;
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The row is updated with the same values once the stream is closed, if the copy
            // succeeded.
            if (uri != null) {
                contentResolver.update(uri, contentValues, null, null);
            }
        }
    }

    /**
     * Same flow as saveVideo, but into the Pictures collection. The MIME type is always
     * image/jpeg, whatever the source file is.
     */
    public static void saveImage(Context context, File src, File dst) {
        MyLog.i("zzz", "saveImage: "+src.getAbsolutePath());
        if (Build.VERSION.SDK_INT < 29) {
            try {
                AbstractDvr.copy(src, dst);
                saveImageFile(context, dst);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
        OutputStream fos = null;
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.ImageColumns.DESCRIPTION, src.getName());
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, src.getName());
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        contentValues.put(MediaStore.MediaColumns.TITLE, src.getName());
        contentValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        ContentResolver contentResolver = context.getContentResolver();
        uri = contentResolver.insert(uri, contentValues);

        try (InputStream inputStream = new BufferedInputStream(Files.newInputStream(src.toPath()))) {
            fos = contentResolver.openOutputStream(uri);
            byte[] b = new byte[4096];
            int len;
            while ((len = inputStream.read(b)) > 0) {
                fos.write(b, 0, len);
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // a row without its whole file is not left in the gallery
            if (uri != null) {
                contentResolver.delete(uri, null, null);
                uri = null;
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // As in saveVideo, the row is rewritten with the same values after the stream closes,
            // but only when the copy succeeded.
            if (uri != null) {
                contentResolver.update(uri, contentValues, null, null);
            }
        }
    }

    /**
     * Only the fused-location callback calls this, and only when the coordinates change; the
     * LocationManager listener never does.
     */
    public static interface MyLocationCallback {
        public void onLocationChanged(Location location);
    }
    /**
     * A single slot: assigning a new callback replaces the previous one, and null silences
     * notifications.
     */
    public static MyLocationCallback mMyLocationCallback;
    /**
     * Non-null means fused updates were already requested, so later addLocationListener calls only
     * log last-known fixes.
     */
    private static FusedLocationProviderClient fusedLocationClient = null;
    /**
     * Holds the latest fix from any of three writers: the last-location task, the fused callback,
     * or mLocationListener.
     */
    public static Location mLocation = null;
    /**
     * Intervals are in milliseconds: a fix is requested every 2 s and accepted as often as every 1
     * s.
     */
    private static final long UPDATE_INTERVAL = 2000;
    private static final long FASTEST_INTERVAL = 1000;
    /**
     * Does nothing unless both FINE and COARSE location are granted. The first successful call
     * creates the fused client, seeds mLocation from the last known fix, and starts high-accuracy
     * updates. Those updates are not stopped by removeLocationListener.
     */
    public static void addLocationListener(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager =(LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            Log.i("zzz", "GPS_PROVIDER"+" : "+ locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
            Log.i("zzz", "NETWORK_PROVIDER"+" : "+locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));

            if (fusedLocationClient == null) {
                fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
                fusedLocationClient.getLastLocation()
                        .addOnSuccessListener(activity, new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                if (location != null) {
                                    mLocation = location;
                                    Log.d("zzz", mLocation.toString());
                                }
                            }
                        });
                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                locationRequest.setInterval(UPDATE_INTERVAL);
                locationRequest.setFastestInterval(FASTEST_INTERVAL);

                LocationCallback locationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        if (locationResult == null) {
                            return;
                        }
                        Location location = locationResult.getLastLocation();
                        if (location != null) {
                            // The exact double comparison means a fix with the same latitude and
                            // longitude, but a new time or accuracy, neither replaces mLocation
                            // nor triggers the callback.
                            if (mLocation == null || mLocation.getLongitude() != location.getLongitude() || mLocation.getLatitude() != location.getLatitude()) {
                                mLocation = location;
                                if (mMyLocationCallback != null) {
                                    mMyLocationCallback.onLocationChanged(mLocation);
                                }
                            }
                        }
                    }
                };

                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                Log.d("zzz", "fusedLocationClient: "+fusedLocationClient);
            }
        }
    }

    // whether updates are currently requested from the GPS or the network provider
    private static boolean mGpsProvider = false;
    /**
     * At most one of the two flags is true at a time: addLocationListenerx sets them as a pair,
     * and removeLocationListener clears both.
     */
    private static boolean mNetworkProvider = false;
    /**
     * A single shared instance lets removeUpdates find every registration made with it. It updates
     * mLocation but never calls mMyLocationCallback.
     */
    private static final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                mLocation = location;
                Log.d("zzz", mLocation.toString());
            }
        }
    };
    /**
     * GPS is preferred and network is used only while GPS is disabled. Both request updates every
     * 1000 ms with no minimum distance. With GPS already active, the call does nothing. With
     * network active and GPS now enabled, GPS is requested and the flags flip to gps true, network
     * false.
     */
    public static void addLocationListenerx(Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (!mGpsProvider) {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mLocationListener);
                    mGpsProvider = true;
                    mNetworkProvider = false;
                    Log.d("zzz", "addLocationListener {GpsProvider = "+mGpsProvider+", NetworkProvider = "+mNetworkProvider+"}");
                } else if (!mNetworkProvider) {
                    if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, mLocationListener);
                        mGpsProvider = false;
                        mNetworkProvider = true;
                        Log.d("zzz", "addLocationListener {GpsProvider = "+mGpsProvider+", NetworkProvider = "+mNetworkProvider+"}");
                    }
                }
            }
        }
        // Reached with both flags false when a permission is missing or both providers are
        // disabled; the call only logs.
        if (!mGpsProvider && !mNetworkProvider) {
            Log.d("zzz", "addLocationListener {GpsProvider = "+mGpsProvider+", NetworkProvider = "+mNetworkProvider+"}");
        }
    }
    /**
     * Returns early when neither provider is active. Otherwise it clears both flags and removes
     * mLocationListener from every provider.
     */
    public static void removeLocationListener(Context context) {
        if (!mGpsProvider && !mNetworkProvider) {
            return;
        }
        Log.d("zzz", "removeLocationListener {GpsProvider = "+mGpsProvider+", NetworkProvider = "+mNetworkProvider+"}");
        mGpsProvider = false;
        mNetworkProvider = false;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(mLocationListener);
    }
}
