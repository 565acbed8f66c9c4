package com.google.android.exoplayer2.source;

import java.io.IOException;

/** Stand-in for the ExoPlayer media engine: a position behind a live window. */
public final class BehindLiveWindowException extends IOException {
}
