/*
 * Finds process names for the running app and for other processes, and tries to identify the app
 * in the foreground. The current process name comes from a fallback chain: the kernel's
 * /proc/<pid>/cmdline, then the activity manager's list of running processes, then reflection on
 * framework internals, each giving an empty string on failure so the next can run. The pid variant
 * uses only the first two steps. The foreground lookup scans running processes for foreground
 * importance, then falls back to usage statistics, which need the usage access permission and may
 * open its settings screen.
 */
package git.my.lib.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 进程相关工具类
 */

public final class ProcessUtil {

    private ProcessUtil(){}

    /**
     * <p>获取当前进程名</p>
     * 1、通过读取/proc/pid/cmdline文件获取<br>
     * 2、通过ActivityManagerSerivce的getRunningAppProcesses接口获取<br>
     * 3、通过反射ActivityThread获取当前进程名<br>
     * @return 进程名
     */
    public static String getProcessName() {
        // The file read needs no system service, and reflection on private framework fields comes
        // last as it depends on internals; an empty result means all three failed.
        String name;
        name = getProcessNameByFile();
        if(!TextUtils.isEmpty(name)){
            return name;
        }
        name = getProcessNameByAms();
        if(!TextUtils.isEmpty(name)){
            return name;
        }
        name = getProcessNameByReflect();
        if(!TextUtils.isEmpty(name)){
            return name;
        }
        return "";
    }

    /**
     * <p>通过pid获取指定进程名</p>
     * 1、通过读取/proc/pid/cmdline文件获取<br>
     * 2、通过ActivityManagerService的getRunningAppProcesses接口获取<br>
     * @return 进程名
     */
    public static String getProcessName(int pid){
        // Reflection is left out here because it can only report the calling process's own name.
        String name;
        name = getProcessNameByFile(pid);
        if(!TextUtils.isEmpty(name)){
            return name;
        }
        name = getProcessNameByAms(pid);
        if(!TextUtils.isEmpty(name)){
            return name;
        }
        return "";
    }

    /**
     * <p>通过/proc/pid/cmdline文件获取指定进程的进程名</p>
     * @param pid 进程ID
     * @return 进程名
     */
    public static String getProcessNameByFile(int pid){
        BufferedReader reader = null;
        try {
            // cmdline holds NUL-separated arguments with no newline, so readLine returns the whole
            // content; trim strips leading and trailing characters at or below space, which
            // removes a trailing NUL.
            reader = new BufferedReader(new FileReader(new File("/proc/" + pid + "/cmdline")));
            String name = reader.readLine();
            if(!TextUtils.isEmpty(name)){
                return name.trim();
            }
            // An empty file or a null line gives an empty string, never null, so callers can chain
            // on isEmpty.
            return "";
        } catch (Exception exception) {
            exception.printStackTrace();
        }finally {
            if(reader!=null){
                try {
                    reader.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
                catch (Throwable throwable){
                    throw  throwable;
                }
            }
        }
        return "";

    }//getProcessNameByFile

    /**
     * <p>通过/proc/${pid}/cmdline文件获取当前应用的进程名</p>
     * @return 进程名
     */
    public static String getProcessNameByFile(){
        return getProcessNameByFile(android.os.Process.myPid());
    }

    /**
     * <p>通过ActivityManagerSerivce的getRunningAppProcesses接口获取指定的进程名</p>
     *
     * @param pid 进程ID
     * @return 进程名
     */
    public static String getProcessNameByAms(int pid) {
        // Uses the application from Util instead of a passed context; a null manager, an empty
        // list or no matching pid all yield an empty string.
        try {
            //ActivityManager读取进程信息信... 仅仅是可能,非保证会返回数据
            ActivityManager am = (ActivityManager) Util.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
            if(am==null) return "";
            List<RunningAppProcessInfo> appList = am.getRunningAppProcesses();
            if (appList == null || appList.size() == 0) return "";
            for (RunningAppProcessInfo appInfo : appList) {
                // The first entry whose pid matches and whose name is not blank wins; a blank name
                // lets the scan go on.
                if (appInfo.pid == pid){
                    String name = appInfo.processName;
                    if(!TextUtils.isEmpty(name)){
                        return name.trim();
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return "";
    }


    /**
     * <p>通过ActivityManagerSerivce的getRunningAppProcesses接口获取当前应用的进程名</p>
     * @return 进程名
     */
    public static String getProcessNameByAms(){
        return getProcessNameByAms(android.os.Process.myPid());
    }

    /**
     * <p>通过ActivityThread获取当前进程名</p>
     * @return 进程名
     */
    public static String getProcessNameByReflect(){
        // Follows the application's mLoadedApk to its mActivityThread and invokes getProcessName
        // on it; any missing field or method, or a failed invoke, lands in the catch and gives an
        // empty string.
        try {
            Application application = Util.getApplication();
            //get mLoadedApk
            Field mLoadedApkField = application.getClass().getField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            Object mLoadedApk = mLoadedApkField.get(application);
            //get mActivityThread
            Field mActivityThreadField = mLoadedApk.getClass().getDeclaredField("mActivityThread");
            mActivityThreadField.setAccessible(true);
            Object mActivityThread = mActivityThreadField.get(mLoadedApk);
            //get processName
            Method getProcessNameMethod = mActivityThread.getClass().getDeclaredMethod("getProcessName");
            String processName = (String) getProcessNameMethod.invoke(mActivityThread);
            if(!TextUtils.isEmpty(processName)){
                return processName.trim();
            }
        }catch(Exception exception){
            exception.printStackTrace();
        }
        return "";
    }

    /**
     * <p>
     * 获取当前前台应用的进程名
     * 1、通过RunningAppProcessInfo的importance值为IMPORTANCE_FOREGROUND获取<br>
     * 2、Android5.0之后:通过UsageStatsManager获取最近使用的应用包名(需要"使用情况访问"权限)<br>
     * </p>
     * @param context Context
     * @return 当前前台进程名
     */
    public static String getForegroundProcessName(Context context) {
        //通过ActivityManager::getRunningAppProcesses来获取
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The first process with foreground importance is returned as it is, without trimming.
        List<RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
        if (processInfoList != null && !processInfoList.isEmpty()) {
            for (RunningAppProcessInfo app : processInfoList) {
                if (app.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                    return app.processName;
            }
        }
        int sdkInt = Build.VERSION.SDK_INT;
        //如果ActivityManager未能获取到前台进程，则通过应用获取
        if (sdkInt > Build.VERSION_CODES.LOLLIPOP) {//Build.VERSION_CODES.LOLLIPOP = 21
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // When no activity handles the usage access settings intent the permission cannot be
            // granted there, so an empty string is returned.
            if (resolveInfoList == null || resolveInfoList.isEmpty())
                return "";
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid,
                        applicationInfo.packageName);
                // Without usage access the settings screen is opened for the user; NEW_TASK allows
                // starting it from a non-activity context.
                if (mode != AppOpsManager.MODE_ALLOWED) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                // The mode is read again at once, before the user can act in the opened screen, so
                // a first call without access returns empty and a later call, once access is
                // granted, can proceed.
                mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid,
                        applicationInfo.packageName);
                //check "usage access"
                if (mode != AppOpsManager.MODE_ALLOWED) {
                    return "";
                }
                UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                long time = System.currentTimeMillis();
                List<UsageStats> usageStatsList = null;
                if (usageStatsManager != null) {
                    // Looks back seven days: 1000*3600*24*7 = 604,800,000 ms, which still fits in
                    // an int.
                    usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST,
                            time - 1000 * 3600 * 24 * 7, time);
                }
                if (usageStatsList == null || usageStatsList.isEmpty())
                    return "";
                UsageStats usageStats = null;
                for (UsageStats stats : usageStatsList) {
                    // Keeps the entry with the largest last-used time, the most recently used
                    // package; on a tie the earlier entry stays.
                    if (usageStats == null || stats.getLastTimeUsed() > usageStats.getLastTimeUsed()) {
                        usageStats = stats;
                    }
                }
                if (usageStats == null)
                    return null;
                // This branch yields a package name rather than a process name.
                return usageStats.getPackageName();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Reached on API 21 and below when no foreground process was found, or when the app's own
        // package info cannot be looked up.
        return "";
    }
}
