package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer's IjkMediaMeta: the per-stream values the SDK reads.
 */
public class IjkMediaMeta {
    public static class IjkStreamMeta {
        public int mIndex;
        public int mWidth;
        public int mHeight;
        public long mBitrate;

        public IjkStreamMeta(int index) {
            mIndex = index;
        }
    }
}
