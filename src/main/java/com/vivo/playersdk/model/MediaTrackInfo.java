/*
 * Pairs a track index with its Android MediaFormat and defines integer track-type codes. The is...
 * helpers test a type code passed in as an argument against those constants, not anything stored
 * in the object.
 */
package com.vivo.playersdk.model;

import android.media.MediaFormat;

public class MediaTrackInfo {

    public static final int UNKNOWN = 0;
    public static final int VIDEO = 1;
    public static final int AUDIO = 2;
    public static final int TIMEDTEXT = 3;
    public static final int SUBTITLE = 4;
    public static final int METADATA = 5;
    private int mMediaTrackIndex;
    private MediaFormat mTrackFormat;

    public MediaTrackInfo(int mediaTrackIndex, MediaFormat format) {
        mMediaTrackIndex = mediaTrackIndex;
        mTrackFormat = format;
    }

    public int getMediaTrackIndex() {
        return mMediaTrackIndex;
    }

    public MediaFormat getTrackFormat() {
        return mTrackFormat;
    }

    public boolean isAudioTrack(int trackType) {
        return trackType == AUDIO;
    }

    public boolean isSubtitleType(int trackType) {
        return trackType == SUBTITLE;
    }

    public boolean isVideoType(int trackType) {
        return trackType == VIDEO;
    }
}
