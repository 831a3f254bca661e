/*
 * A plain record describing one recorder file, with display strings, sizes and companion
 * filenames, plus a Category saying where it belongs. Every field starts at an empty string or
 * zero, so string methods do not fail on a new instance. Sorting uses datetime then displayName,
 * while equals and hashCode both use category, datetime and displayName, and the type checks
 * compare typeName case-insensitively.
 */
package com.bd.dvrkit;

public class DvrFile implements Comparable<DvrFile> {
    public Category category;
    public int position;
    public int index;
    public String name;
    public String displayName;
    public String typeName;
    public String datetime;
    public String displayDate;
    public String displayTime;
    public int size;
    public int duration;
    public int percent;
    public String fullName;
    public String filename;
    public String group;
    public String jsonFilename;
    public String thumbnailFilename;
    public String fileFilename;
    public String gpsFilename;

    public DvrFile() {
        this.category = Category.ALL;
        this.position = 0;
        this.index = 0;
        this.name = "";
        this.displayName = "";
        this.typeName = "";
        this.datetime = "";
        this.displayDate = "";
        this.displayTime = "";
        this.size = 0;
        this.duration = 0;
        this.percent = 0;
        this.fullName = "";
        this.filename = "";
        this.group = "";
        this.jsonFilename = "";
        this.thumbnailFilename = "";
        this.fileFilename = "";
        this.gpsFilename = "";

    }

    @Override
    public int compareTo(DvrFile another) {
        if (this == another) {
            return 0;
        }
        // Compares the concatenated strings character by character, so the order is chronological
        // only when every datetime has the same fixed-width format; category does not affect the
        // order.
        return (this.datetime + this.displayName).compareTo(another.datetime + another.displayName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DvrFile dvrFile = (DvrFile) o;

        // Builds the same space-separated key as hashCode, so equal files always share a hash
        // code.
        return (this.category.toString() + " " + this.datetime + " " + this.displayName).equals(
                dvrFile.category.toString() + " " + dvrFile.datetime + " " + dvrFile.displayName);
    }

    @Override
    public int hashCode() {
        return (category.toString() + " " + datetime + " " + displayName).hashCode();
    }

    @Override
    public String toString() {
        return "DvrFile{" + category.toString() + " " + datetime + " " + displayName + "}";
    }

    /**
     * Case-insensitive match on typeName: "JPG" and "jpg" both return true. The sibling checks
     * work the same way for their extensions.
     */
    public boolean isJpg() {
        String type = typeName.toLowerCase();
        return "jpg".equals(type);
    }

    public boolean isMp4() {
        String type = typeName.toLowerCase();
        return "mp4".equals(type);
    }

    public boolean isAvi() {
        String type = typeName.toLowerCase(java.util.Locale.ROOT);
        return "avi".equals(type);
    }

    public boolean isMov() {
        String type = typeName.toLowerCase();
        return "mov".equals(type);
    }

    public boolean isTs() {
        String type = typeName.toLowerCase();
        return "ts".equals(type);
    }

    /**
     * Groups for listing files. isLocal is true only for the three LOCAL_ values; isVideo also
     * covers EVENT and TIMELAPSE; ALL is true for none of the three checks.
     */
    public enum Category {
        ALL, VIDEO, EVENT, PHOTO, LOCAL_VIDEO, LOCAL_EVENT, LOCAL_PHOTO,TIMELAPSE;

        public boolean isLocal() {
            switch (this) {
                case LOCAL_VIDEO:
                case LOCAL_EVENT:
                case LOCAL_PHOTO: {
                    return true;
                }
                default: {
                    return false;
                }
            }
        }

        public boolean isVideo() {
            switch (this) {
                case VIDEO:
                case LOCAL_VIDEO:
                case EVENT:
                case LOCAL_EVENT:
                case TIMELAPSE: {
                    return true;
                }
                default: {
                    return false;
                }
            }
        }

        public boolean isImage() {
            switch (this) {
                case PHOTO:
                case LOCAL_PHOTO: {
                    return true;
                }
                default: {
                    return false;
                }
            }
        }
    }
}
