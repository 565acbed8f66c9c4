package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the ExoPlayer media engine: selects in each renderer's first group the tracks
 * within the video limits (or an override's track) through the given selection factory.
 */
public class DefaultTrackSelector extends MappingTrackSelector {

    public static final class Parameters {
        public final int maxVideoWidth;
        public final int maxVideoHeight;
        public final int maxVideoBitrate;

        private Parameters(int maxVideoWidth, int maxVideoHeight, int maxVideoBitrate) {
            this.maxVideoWidth = maxVideoWidth;
            this.maxVideoHeight = maxVideoHeight;
            this.maxVideoBitrate = maxVideoBitrate;
        }

        public ParametersBuilder buildUpon() {
            return new ParametersBuilder(this);
        }
    }

    public static final class ParametersBuilder {
        private int maxVideoWidth = Integer.MAX_VALUE;
        private int maxVideoHeight = Integer.MAX_VALUE;
        private int maxVideoBitrate = Integer.MAX_VALUE;

        public ParametersBuilder() {
        }

        private ParametersBuilder(Parameters parameters) {
            maxVideoWidth = parameters.maxVideoWidth;
            maxVideoHeight = parameters.maxVideoHeight;
            maxVideoBitrate = parameters.maxVideoBitrate;
        }

        public ParametersBuilder setMaxVideoSize(int maxVideoWidth, int maxVideoHeight) {
            this.maxVideoWidth = maxVideoWidth;
            this.maxVideoHeight = maxVideoHeight;
            return this;
        }

        public ParametersBuilder setMaxVideoBitrate(int maxVideoBitrate) {
            this.maxVideoBitrate = maxVideoBitrate;
            return this;
        }

        public Parameters build() {
            return new Parameters(maxVideoWidth, maxVideoHeight, maxVideoBitrate);
        }
    }

    public static final class SelectionOverride {
        public final int groupIndex;
        public final int[] tracks;

        public SelectionOverride(int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            this.tracks = tracks;
        }
    }

    private final TrackSelection.Factory adaptiveTrackSelectionFactory;
    private final Map<Integer, SelectionOverride> overrides = new HashMap<>();
    private final Set<Integer> disabledRenderers = new HashSet<>();
    private Parameters parameters = new ParametersBuilder().build();

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
        invalidate();
    }

    public void setRendererDisabled(int rendererIndex, boolean disabled) {
        if (disabled ? disabledRenderers.add(rendererIndex) : disabledRenderers.remove(rendererIndex)) {
            invalidate();
        }
    }

    /**
     * The groups argument is ignored, so the override stays on the renderer for any later source,
     * unlike ExoPlayer, which applies it only while the renderer's groups equal the ones given.
     */
    public void setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
        overrides.put(rendererIndex, override);
        invalidate();
    }

    public void clearSelectionOverrides() {
        overrides.clear();
        invalidate();
    }

    @Override
    protected TrackSelection selectTrack(int renderer, int rendererType, TrackGroupArray groups) {
        if (disabledRenderers.contains(renderer)) {
            return null;
        }
        SelectionOverride override = overrides.get(renderer);
        if (override != null && override.groupIndex < groups.length) {
            // Only the override's first track plays, even when it lists several; ExoPlayer builds
            // an adaptive selection over all of them.
            return new FixedTrackSelection(groups.get(override.groupIndex), override.tracks[0]);
        }
        // Only the first group is considered, while ExoPlayer weighs every group the renderer has.
        TrackGroup group = groups.get(0);
        List<Integer> allowed = new ArrayList<>();
        for (int i = 0; i < group.length; i++) {
            Format format = group.getFormat(i);
            if (rendererType != C.TRACK_TYPE_VIDEO
                    || format.width <= parameters.maxVideoWidth
                    && format.height <= parameters.maxVideoHeight
                    && format.bitrate <= parameters.maxVideoBitrate) {
                allowed.add(i);
            }
        }
        if (allowed.isEmpty()) {
            // When no track is within the limits, the first one plays.
            allowed.add(0);
        }
        int[] tracks = new int[allowed.size()];
        for (int i = 0; i < tracks.length; i++) {
            tracks[i] = allowed.get(i);
        }
        return adaptiveTrackSelectionFactory.createTrackSelection(group, tracks);
    }
}
