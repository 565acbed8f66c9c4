/*
 * Holds a video track's bitrate, size, id, name and an opaque internal object, and builds a
 * readable label from them.
 */
package com.vivo.playersdk.model;

import java.util.Locale;

public class VideoTrackInfo {

    private int bitrate;
    private int width;
    private int height;

    private String trackID;
    private String mTrackName;

    /**
     * Opaque object that the getter and setter pass through without change.
     */
    private Object internalObj;

    public int getBitrate() {
        return bitrate;
    }

    public int getHeight() {
        return height;
    }

    public Object getInternalObj() {
        return internalObj;
    }

    public String getTrackID() {
        return trackID;
    }

    public String getTrackName() {
        // Joins the non-empty parts in the order resolution, bitrate, id; for example, width 1280,
        // height 720, bitrate 1500000 and trackID "2" give "1280x720, 1.50Mbit, id:2".
        String result = joinWithSeparator(joinWithSeparator(buildResolutionString(), buildBitrateString()), buildTrackIdString());
        // The name set through setTrackName applies only when none of the three parts is
        // available.
        if (result.length() == 0) {
            result = mTrackName;
        }

        // Covers a track name that is null or empty.
        if (result == null || result.length() == 0) {
            result = "unknown";
        }

        return result;
    }

    public int getWidth() {
        return width;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setInternalObj(Object obj) {
        this.internalObj = obj;
    }

    public void setTrackID(String trackID) {
        this.trackID = trackID;
    }

    public void setTrackName(String trackName) {
        this.mTrackName = trackName;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * If either dimension is zero or negative, the resolution part is left out.
     */
    private String buildResolutionString() {
        // e.g. "1920x1080"
        return (this.width <= 0 || this.height <= 0) ? "" : this.width + "x" + this.height;
    }

    /**
     * A bitrate of zero or less gives an empty part; Locale.US keeps the decimal point a dot.
     */
    private String buildBitrateString() {
        // e.g. "2.50Mbit"
        return this.bitrate <= 0 ? "" : String.format(Locale.US, "%.2fMbit",
                this.bitrate / 1000000.0f);
    }

    private String buildTrackIdString() {
        // e.g. "id:v1080"
        return this.trackID == null ? "" : "id:" + this.trackID;
    }

    /**
     * Empty parts are skipped, so the result never has a leading or trailing separator.
     */
    private String joinWithSeparator(String first, String second) {
        // e.g. joinWithSeparator("1920x1080","2.50Mbit") = "1920x1080, 2.50Mbit"
        return first.length() == 0 ? second : second.length() == 0 ? first : first + ", " + second;
    }
}
