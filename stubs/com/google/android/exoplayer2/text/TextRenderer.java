package com.google.android.exoplayer2.text;

import java.util.List;

/** Stand-in for the ExoPlayer media engine: the text renderer; only its output interface is used. */
public final class TextRenderer {

    public interface Output {
        void onCues(List<Cue> cues);
    }
}
