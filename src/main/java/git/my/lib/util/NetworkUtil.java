/*
 * Answers network questions for an Android app: the Wi-Fi IP address from DHCP info, whether the
 * Wi-Fi or mobile network reports a connected state, and whether the internet can really be
 * reached. Reachability is tested first by resolving a host name and then by running a single ping
 * through a shell. Each check catches its own failures and reports false or an empty string
 * instead of throwing, so callers get a plain answer. The reachability checks block on network or
 * process work, so they belong off the main thread.
 */
package git.my.lib.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 网络相关工具类
 */
public final class NetworkUtil {

    private NetworkUtil(){}

    /**
     * <p>获取连接wifi后的ip地址</p>
     * @param context
     * @return
     */
    public static String getIpAddressByWifi(Context context) {
        // The application context is used so the service is not tied to a caller's activity; a
        // null manager or disabled Wi-Fi yields an empty string.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // 获取wifi服务
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            // 将32位整型IP地址转换为IPv4地址的标准的点分格式
            return Formatter.formatIpAddress(dhcpInfo.ipAddress);
        }
        return "";
    }

    public static void openWirelessSettings(Context context){
        Intent setIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        // NEW_TASK lets a non-activity context, such as the application, start the settings
        // screen.
        setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(setIntent );
    }

    /**
     * <p>判断Wifi和移动数据网络是否已连接</p>
     * @param context
     * @return
     */
    public static boolean isConnected(Context context) {
        // Wi-Fi is checked before mobile data and either one in CONNECTED state is enough; any
        // exception, including a null service, counts as not connected.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeWifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (null != activeWifiNetworkInfo  && activeWifiNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
            final NetworkInfo activeDataNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (null != activeDataNetworkInfo  && activeDataNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm==null) return null;
        return cm.getActiveNetworkInfo();
    }//getActiveNetworkInfo

    /**
     * <p>任意方法获取网络可用状态</p>
     * @return
     */
    public static boolean isAvailable(){
        // DNS resolution runs first and the ping only if it fails; the null host makes the ping
        // use its default address.
        return isAvailableByDns() || isAvailableByPing(null);
    }

    /**
     * <p>通过DNS域名解析判断网络是否可用</p>
     * @return
     */
    public static boolean isAvailableByDns(){
        return isAvailableByDns("");
    }

    /**
     * <p>通过DNS域名解析判断网络是否可用</p>
     * @return
     */
    public static boolean isAvailableByDns(String domain){
        // An empty or null domain falls back to a fixed host name, and a successful lookup is
        // taken as the network being available.
        String domainString = TextUtils.isEmpty(domain)? "www.baidu.com":domain;
        InetAddress hostAddress;
        try {
            hostAddress = InetAddress.getByName(domainString);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            // A failed lookup means names cannot be resolved, so the network is reported as
            // unavailable.
            return false;
        }
        return hostAddress!=null;
    }//isAvailableByDns

    /**
     * <p>通过Ping判断网络是否可用</p>
     * @return
     */
    public static boolean isAvailableByPing(){
        return isAvailableByPing("");
    }

    /**
     * <p>通过Ping判断网络是否可用</p>
     * @return
     */
    public static boolean isAvailableByPing(String host){
        // An empty or null host falls back to a fixed numeric address, so the ping itself needs no
        // DNS.
        String hostString = TextUtils.isEmpty(host)? "223.5.5.5":host;
        String command = String.format("ping -c 1 %s", quoteShellArgument(hostString));//-c 1发送次数
        // Only a result of 0, the exit status of a ping that got a reply, counts as available.
        int pingCode = ShellUtil.execCmd(command, false).result;
        return pingCode==0?true:false;
    }//isAvailableByPing

    private static String quoteShellArgument(String argument){
        // Wraps the argument in single quotes and turns each embedded quote into '\'' so the shell
        // sees one literal word; a'b becomes 'a'\''b'.
        return "'" + argument.replace("'", "'\\''") + "'";
    }

}
