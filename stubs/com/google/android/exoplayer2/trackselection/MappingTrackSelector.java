package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ExoPlayer media engine: maps each track group to the first renderer of its
 * type (by the first format's MIME type), then selects per renderer.
 */
public abstract class MappingTrackSelector extends TrackSelector {

    public static final class MappedTrackInfo {

        public final int length;
        private final TrackGroupArray[] trackGroups;

        MappedTrackInfo(TrackGroupArray[] trackGroups) {
            this.trackGroups = trackGroups;
            this.length = trackGroups.length;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }
    }

    private MappedTrackInfo currentMappedTrackInfo;

    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    @Override
    public final TrackSelectionArray selectTracks(int[] rendererTypes, TrackGroupArray trackGroups) {
        TrackGroupArray[] mapped = new TrackGroupArray[rendererTypes.length];
        for (int renderer = 0; renderer < rendererTypes.length; renderer++) {
            List<TrackGroup> groups = new ArrayList<>();
            for (int i = 0; i < trackGroups.length; i++) {
                // Groups are matched to renderers by the first format's MIME prefix alone, and
                // only the first renderer of a type gets them; ExoPlayer instead asks each
                // renderer's capabilities which formats it supports.
                if (typeOf(trackGroups.get(i)) == rendererTypes[renderer]
                        && firstRendererOf(rendererTypes, rendererTypes[renderer]) == renderer) {
                    groups.add(trackGroups.get(i));
                }
            }
            mapped[renderer] = new TrackGroupArray(groups.toArray(new TrackGroup[0]));
        }
        currentMappedTrackInfo = new MappedTrackInfo(mapped);
        TrackSelection[] selections = new TrackSelection[rendererTypes.length];
        for (int renderer = 0; renderer < rendererTypes.length; renderer++) {
            selections[renderer] = mapped[renderer].length == 0 ? null
                    : selectTrack(renderer, rendererTypes[renderer], mapped[renderer]);
        }
        return new TrackSelectionArray(selections);
    }

    protected abstract TrackSelection selectTrack(int renderer, int rendererType, TrackGroupArray groups);

    private static int firstRendererOf(int[] rendererTypes, int type) {
        for (int i = 0; i < rendererTypes.length; i++) {
            if (rendererTypes[i] == type) {
                return i;
            }
        }
        return -1;
    }

    private static int typeOf(TrackGroup group) {
        String mime = group.getFormat(0).sampleMimeType;
        if (mime == null) {
            return -1;
        }
        return mime.startsWith("video/") ? C.TRACK_TYPE_VIDEO
                : mime.startsWith("audio/") ? C.TRACK_TYPE_AUDIO : -1;
    }
}
