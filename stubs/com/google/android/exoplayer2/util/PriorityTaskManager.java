package com.google.android.exoplayer2.util;

import java.io.IOException;

/** Stand-in for the ExoPlayer media engine: the task priority manager; only its error type is used. */
public final class PriorityTaskManager {

    /**
     * ExoPlayer's exception takes the two clashing priorities and names them in its message, but
     * this one has no message.
     */
    public static class PriorityTooLowException extends IOException {
    }
}
