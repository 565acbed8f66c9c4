package com.google.android.exoplayer2.source.dash;

import java.io.IOException;

/** Stand-in for the ExoPlayer media engine: a stale DASH manifest. */
public final class DashManifestStaleException extends IOException {
}
