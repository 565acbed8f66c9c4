package com.google.android.exoplayer2.extractor;

/** Stand-in for the ExoPlayer media engine: the source of container readers. The stand-in reads only the MP4 header boxes (see ExtractorMediaSource). */
public interface ExtractorsFactory {
}
