package com.bd.phonedvr;

/**
 * A camera's Wi-Fi name and password, as the app keeps them in App.beans.
 */
public class Bean {
    public String ssid;
    public String passwd;

    public Bean(String ssid, String passwd) {
        this.ssid = ssid;
        this.passwd = passwd;
    }
}
