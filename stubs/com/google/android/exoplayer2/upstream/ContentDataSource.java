package com.google.android.exoplayer2.upstream;

import android.content.ContentResolver;
import android.content.Context;

import com.google.android.exoplayer2.C;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the ExoPlayer media engine: reads content:// and android.resource:// URIs through
 * the ContentResolver.
 */
public final class ContentDataSource extends InputStreamDataSource {

    public static class ContentDataSourceException extends IOException {
        public ContentDataSourceException(IOException cause) {
            super(cause);
        }
    }

    private final ContentResolver resolver;

    public ContentDataSource(Context context, TransferListener<? super DataSource> listener) {
        super(listener);
        this.resolver = context.getContentResolver();
    }

    @Override
    protected long openStream(DataSpec dataSpec) throws IOException {
        InputStream in = resolver.openInputStream(dataSpec.uri);
        if (in == null) {
            throw new FileNotFoundException("Could not open " + dataSpec.uri);
        }
        stream = in;
        if (in.skip(dataSpec.position) < dataSpec.position) {
            throw new EOFException();
        }
        // The length is always reported as unknown and dataSpec.length is not applied, unlike
        // ExoPlayer, which bounds reads to the range and reports the remaining length when known.
        return C.LENGTH_UNSET;
    }

    @Override
    protected IOException wrap(IOException e, DataSpec dataSpec, int op) {
        if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(dataSpec.uri.getScheme())) {
            return new RawResourceDataSource.RawResourceDataSourceException(e);
        }
        return new ContentDataSourceException(e);
    }
}
