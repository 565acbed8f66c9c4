package com.google.android.exoplayer2.text;

/** Stand-in for the ExoPlayer media engine: a subtitle cue; the stand-in decodes no subtitles, so none is made. */
public class Cue {
}
