/*
 * Plain holder for one file's details, with every field public and mutable. Numbers start at 0 and
 * strings start empty, so a fresh instance has no null strings.
 */
package com.bd.dvr.api;

public class DvrFile {
    public int type = 0;
    public int position = 0;
    public int index = 0;
    public String name = "";
    public String displayName = "";
    public String typeName = "";
    public String datetime = "";
    public String displayDate = "";
    public String displayTime = "";
    public int size = 0;
    public int duration = 0;
    public int percent = 0;
    public String fullName = "";
    public String filename = "";
    public String group = "";
    public String jsonFilename = "";
    public String thumbnailFilename = "";
    public String fileFilename = "";
}
