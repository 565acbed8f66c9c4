package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer's MediaInfo: the decoder names of the open stream (the stand-in decodes
 * nothing, so they stay null).
 */
public class MediaInfo {
    public String mVideoDecoder;
}
