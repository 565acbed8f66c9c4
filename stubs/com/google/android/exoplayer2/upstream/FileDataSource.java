package com.google.android.exoplayer2.upstream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** Stand-in for the ExoPlayer media engine: reads a local file. */
public final class FileDataSource extends InputStreamDataSource {

    public static class FileDataSourceException extends IOException {
        public FileDataSourceException(IOException cause) {
            super(cause);
        }
    }

    public FileDataSource() {
        this(null);
    }

    public FileDataSource(TransferListener<? super DataSource> listener) {
        super(listener);
    }

    @Override
    protected long openStream(DataSpec dataSpec) throws IOException {
        File file = new File(dataSpec.uri.getPath());
        FileInputStream in = new FileInputStream(file);
        stream = in;
        in.getChannel().position(dataSpec.position);
        return file.length() - dataSpec.position;
    }

    @Override
    protected IOException wrap(IOException e, DataSpec dataSpec, int op) {
        return new FileDataSourceException(e);
    }
}
