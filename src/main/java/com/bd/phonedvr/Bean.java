package com.bd.phonedvr;

/**
 * A camera's Wi-Fi name and password, as the app keeps them in App.beans; the Wi-Fi test tool
 * also keeps the network's signal level (dBm) and its test result (a string id, 0 = not tested).
 */
public class Bean {
    public String ssid;
    public String passwd;
    public int level;
    /**
     * 0 means not tested; any other value is a string resource id.
     */
    public int result;

    public Bean(String ssid, String passwd) {
        this.ssid = ssid;
        this.passwd = passwd;
    }
}
