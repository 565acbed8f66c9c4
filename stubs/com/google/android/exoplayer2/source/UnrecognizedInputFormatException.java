package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.ParserException;

/** Stand-in for the ExoPlayer media engine: a container format no reader knows. */
public class UnrecognizedInputFormatException extends ParserException {

    /**
     * Takes no Uri, unlike ExoPlayer's, which also holds the input's uri.
     */
    public UnrecognizedInputFormatException(String message) {
        super(message);
    }
}
