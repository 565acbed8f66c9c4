package tv.danmaku.ijk.media.player.misc;

import tv.danmaku.ijk.media.player.IjkMediaMeta;

/**
 * Stand-in for ijkplayer's IjkTrackInfo: one track, its type (1 = video) and its format.
 */
public class IjkTrackInfo {
    public static final int MEDIA_TRACK_TYPE_VIDEO = 1;

    private final int mTrackType;
    private final IjkMediaMeta.IjkStreamMeta mStreamMeta;

    public IjkTrackInfo(int trackType, IjkMediaMeta.IjkStreamMeta streamMeta) {
        mTrackType = trackType;
        mStreamMeta = streamMeta;
    }

    public int getTrackType() {
        return mTrackType;
    }

    public IMediaFormat getFormat() {
        return new IjkMediaFormat(mStreamMeta);
    }
}
