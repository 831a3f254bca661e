/*
 * Describes one device setting as a plain mutable record: an int key in cmd (or a string key whose
 * hash code becomes cmd), a req number, a display name, a Form tag and a list of Option values.
 * currOption and postOption each hold a single Option of their own. byOption picks an entry from
 * options by its par, and Option.mark copies values into an existing Option in place.
 */
package com.bd.dvrkit;

import java.util.ArrayList;

public class DvrSetting {

    public boolean isLoaded = false;
    public boolean isEnable = true;
    /**
     * cmd and req stay -1 until a constructor with arguments sets them; the no-argument
     * constructor leaves every field at these defaults.
     */
    public int cmd = -1;
    public String str = "";
    public String group = "";
    public int req = -1;
    public String name = "";
    public Form form = Form.TEXT_ONLY;
    public String regex = "";
    public String tips = "";
    public String dialogTitle = "";
    public String dialogContent = "";
    public Option currOption = new Option();
    public Option postOption = new Option();

    public ArrayList<Option> options = new ArrayList<>();

    public DvrSetting() {
    }

    public DvrSetting(int cmd, int req, String name, Form form) {
        this.cmd = cmd;
        this.str = "";
        this.req = req;
        this.name = name;
        this.form = form;
    }

    public DvrSetting(String s, int req, String name, Form form) {
        // The string's hashCode gives string-keyed settings an int key too; distinct strings can
        // produce the same hashCode, so cmd alone need not be unique.
        this.cmd = s.hashCode();
        this.str = s;
        this.req = req;
        this.name = name;
        this.form = form;
    }

    /**
     * Builds a one-line debug summary, e.g. name Audio, cmd 0x1a, req 3, current par 1 and posted
     * par 2 give DvrSetting{(Audio)[0x1a 3][1 2]}; %02x only pads to two hex digits, so larger cmd
     * values print in full.
     */
    public String info() {
        return "DvrSetting{" +
                String.format("(%s)", name) +
                String.format("[0x%02x %d]", cmd, req) +
                String.format("[%d %d]", currOption.par, postOption.par) +
                "}";
    }

    /**
     * Linear scan returning the first Option in options whose par equals value, or null when none
     * matches or the list is empty.
     */
    public Option byOption(int value) {
        Option temp = null;
        for (Option option : options) {
            if (option.par == value) {
                temp = option;
                break;
            }
        }
        return temp;
    }

    /**
     * A selectable value with display text, an enabled flag and a par number; par starts at -1 and
     * valueEnable at true.
     */
    public static class Option implements Comparable<Option> {
        public String valueText = "";
        public boolean valueEnable = true;
        public int par = -1;

        public Option() {
        }

        public Option(String valueText, boolean valueEnable) {
            this.valueText = valueText;
            this.valueEnable = valueEnable;
        }

        public Option(String valueText, int par) {
            this.valueText = valueText;
            this.par = par;
        }

        public Option(String valueText, boolean valueEnable, int par) {
            this.valueText = valueText;
            this.valueEnable = valueEnable;
            this.par = par;
        }

        public void mark(boolean valueEnable, int par) {
            this.valueEnable = valueEnable;
            this.par = par;
        }

        public void mark(String valueText, boolean valueEnable, int par) {
            this.valueText = valueText;
            this.valueEnable = valueEnable;
            this.par = par;
        }

        public void mark(boolean valueEnable) {
            this.valueEnable = valueEnable;
        }

        public void mark(int par) {
            this.par = par;
        }

        /**
         * Copies all three fields from option, so this object keeps its identity while taking the
         * other's values.
         */
        public void mark(Option option) {
            this.valueText = option.valueText;
            this.valueEnable = option.valueEnable;
            this.par = option.par;
        }

        /**
         * Orders options by ascending par, e.g. par 2 sorts before par 5.
         */
        @Override
        public int compareTo(Option o) {
            return par - o.par;
        }
    }

    public enum Form {
        OPTION_SWITCH,
        OPTION_LIST,
        DIALOG_CONFIRM,
        DIALOG_INPUT,
        TEXT_ONLY,
        SEEK_BAR,
        GROUP_ONLY
    }

}
