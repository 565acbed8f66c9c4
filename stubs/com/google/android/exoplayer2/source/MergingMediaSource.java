package com.google.android.exoplayer2.source;

import java.io.IOException;

/** Stand-in for the ExoPlayer media engine: the merging source; only its error type is used. */
public final class MergingMediaSource {

    /**
     * Carries no reason code, unlike ExoPlayer's, which holds why the merge failed.
     */
    public static final class IllegalMergeException extends IOException {
    }
}
