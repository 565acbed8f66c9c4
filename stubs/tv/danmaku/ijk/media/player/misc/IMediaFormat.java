package tv.danmaku.ijk.media.player.misc;

/**
 * Stand-in for ijkplayer's IMediaFormat: the type a track's format is handed out as.
 */
public interface IMediaFormat {
}
