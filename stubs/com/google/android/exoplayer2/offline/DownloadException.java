package com.google.android.exoplayer2.offline;

import java.io.IOException;

/** Stand-in for the ExoPlayer media engine: a download error. */
public final class DownloadException extends IOException {
}
