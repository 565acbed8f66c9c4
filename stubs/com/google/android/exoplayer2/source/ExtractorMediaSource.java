/*
 * Reads the whole stream through one data source and keeps its first MiB as a head buffer, which
 * readMoov rescans after each read until the duration and tracks are known; progress is reported
 * to the listener after every read. Unlike ExoPlayer's class, this stub ignores the extractors
 * factory, event handler and event listener passed to it, so no extractor reads the media and an
 * IOException leaves load without reaching onLoadError.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ExoPlayer media engine: a progressive file (or URL). It reads the whole
 * stream; it decodes nothing. The duration, tracks and video size come from an MP4 "moov" box
 * found in the first MiB; without one the duration is the size at a nominal 1 Mbit/s.
 */
public final class ExtractorMediaSource implements MediaSource {

    /** Vendor addition: told the container format once it is known. */
    public interface ContainerFormatListener {
        void onContainerFormatUpdated(String containerFormat);
    }

    public interface EventListener {
        void onLoadError(IOException error);
    }

    private static final int HEAD_SIZE = 1024 * 1024;
    private static final long NOMINAL_BYTES_PER_SECOND = 1000000 / 8;

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private volatile ContainerFormatListener containerFormatListener;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
                                ExtractorsFactory extractorsFactory, Handler eventHandler,
                                EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    public void setContainerFormatListener(ContainerFormatListener listener) {
        containerFormatListener = listener;
    }

    @Override
    public void load(LoadListener listener) throws IOException {
        LoadInfo info = new LoadInfo();
        DataSource dataSource = dataSourceFactory.createDataSource();
        try {
            long length = dataSource.open(new DataSpec(uri));
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            byte[] buffer = new byte[64 * 1024];
            long loaded = 0;
            int read;
            while ((read = dataSource.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
                loaded += read;
                if (head.size() < HEAD_SIZE) {
                    head.write(buffer, 0, Math.min(read, HEAD_SIZE - head.size()));
                    if (!info.prepared) {
                        readMoov(head.toByteArray(), info);
                    }
                }
                if (!info.prepared && (head.size() >= HEAD_SIZE) && length != C.LENGTH_UNSET) {
                    prepareBySize(info, length);
                }
                if (info.prepared) {
                    info.bufferedMs = length == C.LENGTH_UNSET || length == 0 ? 0
                            : info.durationMs * Math.min(loaded, length) / length;
                }
                if (!listener.onLoadProgress(info)) {
                    return;
                }
            }
            if (!info.prepared) {
                prepareBySize(info, loaded);
            }
            info.bufferedMs = info.durationMs;
            info.complete = true;
            listener.onLoadProgress(info);
        } finally {
            dataSource.close();
        }
    }

    private void prepareBySize(LoadInfo info, long length) {
        info.durationMs = length * 1000 / NOMINAL_BYTES_PER_SECOND;
        info.prepared = true;
    }

    /** Walks the top-level boxes; once the whole "moov" box is in the head, reads it. */
    private void readMoov(byte[] head, LoadInfo info) {
        int position = 0;
        while (position + 8 <= head.length) {
            long size = readUnsignedInt(head, position);
            String type = new String(head, position + 4, 4, StandardCharsets.ISO_8859_1);
            if (position == 0 && type.equals("ftyp")) {
                notifyContainerFormat("mp4", info);
            }
            if (size < 8 || (position == 0 && !type.equals("ftyp"))) {
                return;
            }
            if (type.equals("moov")) {
                if (position + size > head.length) {
                    return;
                }
                long[] durationAndScale = new long[2];
                List<Format> formats = new ArrayList<>();
                readBoxes(head, position + 8, (int) (position + size), durationAndScale, formats);
                if (durationAndScale[1] > 0) {
                    info.durationMs = durationAndScale[0] * 1000 / durationAndScale[1];
                    TrackGroup[] groups = new TrackGroup[formats.size()];
                    for (int i = 0; i < groups.length; i++) {
                        groups[i] = new TrackGroup(formats.get(i));
                    }
                    info.trackGroups = new TrackGroupArray(groups);
                    info.prepared = true;
                }
                return;
            }
            position += size;
        }
    }

    private void readBoxes(byte[] b, int start, int end, long[] durationAndScale, List<Format> formats) {
        int position = start;
        while (position + 8 <= end) {
            int size = (int) readUnsignedInt(b, position);
            String type = new String(b, position + 4, 4, StandardCharsets.ISO_8859_1);
            if (size < 8 || position + size > end) {
                return;
            }
            int body = position + 8;
            if (type.equals("mvhd")) {
                boolean v1 = b[body] == 1;
                durationAndScale[1] = readUnsignedInt(b, body + (v1 ? 20 : 12));
                durationAndScale[0] = v1 ? (readUnsignedInt(b, body + 24) << 32) | readUnsignedInt(b, body + 28)
                        : readUnsignedInt(b, body + 16);
            } else if (type.equals("trak")) {
                formats.add(new Format(String.valueOf(formats.size() + 1), null,
                        Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE));
                readBoxes(b, body, position + size, durationAndScale, formats);
            } else if (type.equals("mdia") || type.equals("minf") || type.equals("stbl")) {
                readBoxes(b, body, position + size, durationAndScale, formats);
            } else if (type.equals("tkhd") && !formats.isEmpty()) {
                // Width and height are 16.16 fixed-point numbers at the end of the box.
                int width = (int) (readUnsignedInt(b, position + size - 8) >> 16);
                int height = (int) (readUnsignedInt(b, position + size - 4) >> 16);
                Format last = formats.remove(formats.size() - 1);
                formats.add(width > 0 ? new Format(last.id, null, Format.NO_VALUE, width, height) : last);
            } else if (type.equals("stsd") && !formats.isEmpty() && size >= 24) {
                String codec = new String(b, body + 12, 4, StandardCharsets.ISO_8859_1);
                Format last = formats.remove(formats.size() - 1);
                formats.add(new Format(last.id, mimeTypeOf(codec, last.width > 0), last.bitrate,
                        last.width, last.height));
            }
            position += size;
        }
    }

    private static String mimeTypeOf(String codec, boolean video) {
        switch (codec) {
            case "avc1":
            case "avc3":
                return "video/avc";
            case "hvc1":
            case "hev1":
                return "video/hevc";
            case "mp4v":
                return "video/mp4v-es";
            case "mp4a":
                return "audio/mp4a-latm";
            default:
                return (video ? "video/" : "audio/") + codec.trim();
        }
    }

    private void notifyContainerFormat(String format, LoadInfo info) {
        if (info.containerFormat == null) {
            info.containerFormat = format;
            ContainerFormatListener listener = containerFormatListener;
            if (listener != null) {
                listener.onContainerFormatUpdated(format);
            }
        }
    }

    private static long readUnsignedInt(byte[] b, int position) {
        return ((b[position] & 0xFFL) << 24) | ((b[position + 1] & 0xFFL) << 16)
                | ((b[position + 2] & 0xFFL) << 8) | (b[position + 3] & 0xFFL);
    }
}
