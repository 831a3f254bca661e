package com.bd.dvr.api;

/**
 * Holds the preview format, size and frame rate that changePreviewParams hands to the worker.
 */
public class PreviewParams {
    /**
     * All four values are fixed at construction and stored as given; no range or format check is
     * made here.
     */
    private final int fmt;
    private final int width;
    private final int height;
    private final int fps;

    public PreviewParams(int fmt, int width, int height, int fps) {
        this.fmt = fmt;
        this.width = width;
        this.height = height;
        this.fps = fps;
    }

    public int getFmt() {
        return fmt;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFps() {
        return fps;
    }
}
