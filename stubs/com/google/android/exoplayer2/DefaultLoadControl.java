package com.google.android.exoplayer2;

/**
 * Stand-in for the ExoPlayer media engine: loads until 30 s are buffered, resumes below 15 s, and
 * starts playing with 2.5 s buffered (5 s after a rebuffer).
 */
public class DefaultLoadControl implements LoadControl {

    public static final int DEFAULT_MIN_BUFFER_MS = 15000;
    public static final int DEFAULT_MAX_BUFFER_MS = 30000;
    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_MS = 2500;
    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 5000;

    private boolean isBuffering;

    @Override
    public void onPrepared() {
        isBuffering = false;
    }

    @Override
    public void onStopped() {
        isBuffering = false;
    }

    @Override
    public void onReleased() {
        isBuffering = false;
    }

    /**
     * In this stub only the buffered time decides; ExoPlayer's DefaultLoadControl also stops once
     * the allocated bytes reach its target buffer size.
     */
    @Override
    public boolean shouldContinueLoading(long bufferedDurationUs, float playbackSpeed) {
        if (bufferedDurationUs < DEFAULT_MIN_BUFFER_MS * 1000L) {
            isBuffering = true;
        } else if (bufferedDurationUs >= DEFAULT_MAX_BUFFER_MS * 1000L) {
            isBuffering = false;
        }
        return isBuffering;
    }

    @Override
    public boolean shouldStartPlayback(long bufferedDurationUs, float playbackSpeed, boolean rebuffering) {
        long minUs = (rebuffering ? DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS
                : DEFAULT_BUFFER_FOR_PLAYBACK_MS) * 1000L;
        return bufferedDurationUs >= (long) (minUs * playbackSpeed);
    }
}
