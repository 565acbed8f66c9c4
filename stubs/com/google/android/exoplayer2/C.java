package com.google.android.exoplayer2;

/**
 * Stand-in for the ExoPlayer media engine (com.google.android.exoplayer2, 2.8 API with the
 * vendor's extra members). It plays no media: it reads what its sources give, takes the duration
 * and video size from the container header when there is one, and keeps a clock-driven position.
 * This class holds the constants whose values the SDK relies on.
 */
public final class C {

    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    public static final int LENGTH_UNSET = -1;

    public static final int RESULT_END_OF_INPUT = -1;

    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;

    private C() {
    }
}
