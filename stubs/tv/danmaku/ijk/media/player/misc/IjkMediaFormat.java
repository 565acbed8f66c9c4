package tv.danmaku.ijk.media.player.misc;

import tv.danmaku.ijk.media.player.IjkMediaMeta;

/**
 * Stand-in for ijkplayer's IjkMediaFormat: a track format over its stream meta.
 */
public class IjkMediaFormat implements IMediaFormat {
    public final IjkMediaMeta.IjkStreamMeta mMediaFormat;

    public IjkMediaFormat(IjkMediaMeta.IjkStreamMeta streamMeta) {
        mMediaFormat = streamMeta;
    }
}
