package com.google.android.exoplayer2.source.smoothstreaming.manifest;

import com.google.android.exoplayer2.ParserException;

/** Stand-in for the ExoPlayer media engine: the SmoothStreaming manifest parser; only its error type is used. */
public final class SsManifestParser {

    public static final class MissingFieldException extends ParserException {

        public MissingFieldException(String fieldName) {
            super("Missing required field: " + fieldName);
        }
    }
}
