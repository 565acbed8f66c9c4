package com.google.android.exoplayer2.metadata;

/** Stand-in for the ExoPlayer media engine: a metadata decoder error. */
public class MetadataDecoderException extends Exception {
}
