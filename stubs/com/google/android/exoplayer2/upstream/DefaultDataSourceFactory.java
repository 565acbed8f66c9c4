package com.google.android.exoplayer2.upstream;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;

/**
 * Stand-in for the ExoPlayer media engine: makes data sources that pick the reader by the URI's
 * scheme: a file (or no scheme) is read from disk, content and android.resource through the
 * ContentResolver, anything else through the base factory (HTTP).
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final TransferListener<? super DataSource> listener;
    private final DataSource.Factory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, TransferListener<? super DataSource> listener,
                                    DataSource.Factory baseDataSourceFactory) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private DataSource current;

            @Override
            public long open(DataSpec dataSpec) throws IOException {
                String scheme = dataSpec.uri.getScheme();
                // An asset URI goes to the base factory and a file path under /android_asset/ to
                // the file reader, unlike ExoPlayer's DefaultDataSource, which reads both through
                // AssetDataSource.
                if (TextUtils.isEmpty(scheme) || "file".equals(scheme)) {
                    current = new FileDataSource(listener);
                } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)
                        || ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
                    current = new ContentDataSource(context, listener);
                } else {
                    current = baseDataSourceFactory.createDataSource();
                }
                return current.open(dataSpec);
            }

            @Override
            public int read(byte[] buffer, int offset, int readLength) throws IOException {
                return current.read(buffer, offset, readLength);
            }

            @Override
            public Uri getUri() {
                return current == null ? null : current.getUri();
            }

            @Override
            public void close() throws IOException {
                if (current != null) {
                    try {
                        current.close();
                    } finally {
                        current = null;
                    }
                }
            }
        };
    }
}
