package com.google.android.exoplayer2.extractor;

/** Stand-in for the ExoPlayer media engine: the default container readers. */
public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
