package com.google.android.exoplayer2.source.hls.playlist;

import java.io.IOException;

/** Stand-in for the ExoPlayer media engine: the HLS playlist tracker; only its error types are used. */
public final class HlsPlaylistTracker {

    /**
     * Both carry no url here, unlike ExoPlayer's, which take the playlist url.
     */
    public static final class PlaylistStuckException extends IOException {
    }

    public static final class PlaylistResetException extends IOException {
    }
}
