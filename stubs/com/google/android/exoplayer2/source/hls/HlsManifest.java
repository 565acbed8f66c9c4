package com.google.android.exoplayer2.source.hls;

import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;

/** Stand-in for the ExoPlayer media engine: the manifest an HLS source gives with its timeline. */
public final class HlsManifest {

    public final HlsMediaPlaylist mediaPlaylist;

    public HlsManifest(HlsMediaPlaylist mediaPlaylist) {
        this.mediaPlaylist = mediaPlaylist;
    }
}
