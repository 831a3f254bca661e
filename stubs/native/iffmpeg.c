/*
 * Stand-in for libiffmpeg, the FFmpeg build that com.bd.phonedvr.xlibs.RtspPlayer loads before
 * librtspplayer. Java calls nothing in it; it only has to load (the player stand-in runs Debian's
 * ffmpeg program instead).
 */
