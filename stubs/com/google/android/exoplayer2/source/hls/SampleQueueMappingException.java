package com.google.android.exoplayer2.source.hls;

import java.io.IOException;

/** Stand-in for the ExoPlayer media engine: an HLS sample queue that maps to no track. */
public final class SampleQueueMappingException extends IOException {
}
