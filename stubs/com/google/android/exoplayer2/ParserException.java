package com.google.android.exoplayer2;

import java.io.IOException;

/** Stand-in for the ExoPlayer media engine: media data that could not be parsed. */
public class ParserException extends IOException {

    public ParserException(String message) {
        super(message);
    }

    public ParserException(Throwable cause) {
        super(cause);
    }
}
