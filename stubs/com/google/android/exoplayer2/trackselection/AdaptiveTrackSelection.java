package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

/**
 * Stand-in for the ExoPlayer media engine: picks, when the selection is made, the track with the
 * highest bitrate within 3/4 of the bandwidth estimate (the lowest one if none fits, the first
 * one without an estimate). It does not switch during playback.
 */
public final class AdaptiveTrackSelection {

    public static final class Factory implements TrackSelection.Factory {

        private final BandwidthMeter bandwidthMeter;

        public Factory(BandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }

        @Override
        public TrackSelection createTrackSelection(TrackGroup group, int... tracks) {
            long estimate = bandwidthMeter.getBitrateEstimate();
            int best = tracks[0];
            if (estimate != BandwidthMeter.NO_ESTIMATE) {
                long allowed = estimate * 3 / 4;
                for (int track : tracks) {
                    Format format = group.getFormat(track);
                    Format chosen = group.getFormat(best);
                    boolean fits = format.bitrate <= allowed;
                    boolean chosenFits = chosen.bitrate <= allowed;
                    if (fits && (!chosenFits || format.bitrate > chosen.bitrate)
                            || !fits && !chosenFits && format.bitrate < chosen.bitrate) {
                        best = track;
                    }
                }
            }
            return new FixedTrackSelection(group, best);
        }
    }

    private AdaptiveTrackSelection() {
    }
}
