/*
 * Holds one ADAS message as public int fields, filled from JSON by either toBean overload and
 * copied field by field by copy. A key that is absent becomes -1. A parse error leaves the fields
 * not yet reached at 0, so 0 and -1 tell apart a failed read from a missing key. toString prints
 * every field in declaration order.
 */
package com.bd.dvrkit;

import org.json.JSONException;
import org.json.JSONObject;

public class AdasInfo {

    public int cmd_id;
    public int adas_idx;
    public int box_idx;
    public int cmd_par;
    public int cmd_par1;
    public int data_len;
    public int checksum;
    public int lt_up_x;
    public int lt_up_y;
    public int rt_up_x;
    public int rt_up_y;
    public int rt_dn_x;
    public int rt_dn_y;
    public int lt_dn_x;
    public int lt_dn_y;


    /**
     * A bare instance has every field at 0, unlike toBean, which uses -1 for missing keys.
     */
    public AdasInfo() {

    }

    /**
     * Each key is read only if present, otherwise it becomes -1. getInt throws on a value it
     * cannot convert, and the single catch then stops parsing: earlier fields keep their values,
     * while the bad one and all later ones stay 0, and the partly filled object is still returned.
     * E.g. {"cmd_id":3,"adas_idx":"x"} gives cmd_id 3, adas_idx 0 and box_idx 0.
     */
    public static AdasInfo toBean(JSONObject json) {
        AdasInfo data = new AdasInfo();
        try {
            data.cmd_id = json.has("cmd_id") ? json.getInt("cmd_id") : -1;
            data.adas_idx = json.has("adas_idx") ? json.getInt("adas_idx") : -1;
            data.box_idx = json.has("box_idx") ? json.getInt("box_idx") : -1;
            data.cmd_par = json.has("cmd_par") ? json.getInt("cmd_par") : -1;
            data.cmd_par1 = json.has("cmd_par1") ? json.getInt("cmd_par1") : -1;
            data.data_len = json.has("data_len") ? json.getInt("data_len") : -1;
            data.checksum = json.has("checksum") ? json.getInt("checksum") : -1;
            data.lt_up_x = json.has("lt_up_x") ? json.getInt("lt_up_x") : -1;
            data.lt_up_y = json.has("lt_up_y") ? json.getInt("lt_up_y") : -1;
            data.rt_up_x = json.has("rt_up_x") ? json.getInt("rt_up_x") : -1;
            data.rt_up_y = json.has("rt_up_y") ? json.getInt("rt_up_y") : -1;
            data.rt_dn_x = json.has("rt_dn_x") ? json.getInt("rt_dn_x") : -1;
            data.rt_dn_y = json.has("rt_dn_y") ? json.getInt("rt_dn_y") : -1;
            data.lt_dn_x = json.has("lt_dn_x") ? json.getInt("lt_dn_x") : -1;
            data.lt_dn_y = json.has("lt_dn_y") ? json.getInt("lt_dn_y") : -1;
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Uses the same key mapping as the JSONObject overload; if the string is not valid JSON the
     * constructor throws first, so every field stays 0 rather than -1.
     */
    public static AdasInfo toBean(String json) {
        AdasInfo data = new AdasInfo();
        try {
            JSONObject obj = new JSONObject(json);
            data.cmd_id = obj.has("cmd_id") ? obj.getInt("cmd_id") : -1;
            data.adas_idx = obj.has("adas_idx") ? obj.getInt("adas_idx") : -1;
            data.box_idx = obj.has("box_idx") ? obj.getInt("box_idx") : -1;
            data.cmd_par = obj.has("cmd_par") ? obj.getInt("cmd_par") : -1;
            data.cmd_par1 = obj.has("cmd_par1") ? obj.getInt("cmd_par1") : -1;
            data.data_len = obj.has("data_len") ? obj.getInt("data_len") : -1;
            data.checksum = obj.has("checksum") ? obj.getInt("checksum") : -1;
            data.lt_up_x = obj.has("lt_up_x") ? obj.getInt("lt_up_x") : -1;
            data.lt_up_y = obj.has("lt_up_y") ? obj.getInt("lt_up_y") : -1;
            data.rt_up_x = obj.has("rt_up_x") ? obj.getInt("rt_up_x") : -1;
            data.rt_up_y = obj.has("rt_up_y") ? obj.getInt("rt_up_y") : -1;
            data.rt_dn_x = obj.has("rt_dn_x") ? obj.getInt("rt_dn_x") : -1;
            data.rt_dn_y = obj.has("rt_dn_y") ? obj.getInt("rt_dn_y") : -1;
            data.lt_dn_x = obj.has("lt_dn_x") ? obj.getInt("lt_dn_x") : -1;
            data.lt_dn_y = obj.has("lt_dn_y") ? obj.getInt("lt_dn_y") : -1;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }


    /**
     * Overwrites all fifteen fields from data; data must not be null.
     */
    public void copy(AdasInfo data) {
        this.cmd_id = data.cmd_id;
        this.adas_idx = data.adas_idx;
        this.box_idx = data.box_idx;
        this.cmd_par = data.cmd_par;
        this.cmd_par1 = data.cmd_par1;
        this.data_len = data.data_len;
        this.checksum = data.checksum;
        this.lt_up_x = data.lt_up_x;
        this.lt_up_y = data.lt_up_y;
        this.rt_up_x = data.rt_up_x;
        this.rt_up_y = data.rt_up_y;
        this.rt_dn_x = data.rt_dn_x;
        this.rt_dn_y = data.rt_dn_y;
        this.lt_dn_x = data.lt_dn_x;
        this.lt_dn_y = data.lt_dn_y;
    }

    @Override
    public String toString() {
        return "AdasInfo{" +
                "cmd_id=" + cmd_id +
                ", adas_idx=" + adas_idx +
                ", box_idx=" + box_idx +
                ", cmd_par=" + cmd_par +
                ", cmd_par1=" + cmd_par1 +
                ", data_len=" + data_len +
                ", checksum=" + checksum +
                ", lt_up_x=" + lt_up_x +
                ", lt_up_y=" + lt_up_y +
                ", rt_up_x=" + rt_up_x +
                ", rt_up_y=" + rt_up_y +
                ", rt_dn_x=" + rt_dn_x +
                ", rt_dn_y=" + rt_dn_y +
                ", lt_dn_x=" + lt_dn_x +
                ", lt_dn_y=" + lt_dn_y +
                '}';
    }
}
