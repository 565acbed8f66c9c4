package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the ExoPlayer media engine: the shared body of the data sources that read a
 * stream (file, content, HTTP). Reads at most the requested range and reports the transfer.
 */
abstract class InputStreamDataSource implements DataSource {

    static final int OP_OPEN = 1;
    static final int OP_READ = 2;
    static final int OP_CLOSE = 3;

    private final TransferListener<? super DataSource> listener;
    protected InputStream stream;
    private Uri uri;
    private DataSpec dataSpec;
    private long bytesRemaining;
    private boolean opened;

    InputStreamDataSource(TransferListener<? super DataSource> listener) {
        this.listener = listener;
    }

    /** Sets stream, positioned at dataSpec.position; returns the bytes left there or LENGTH_UNSET. */
    protected abstract long openStream(DataSpec dataSpec) throws IOException;

    protected abstract IOException wrap(IOException e, DataSpec dataSpec, int op);

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        this.dataSpec = dataSpec;
        uri = dataSpec.uri;
        long available;
        try {
            available = openStream(dataSpec);
            if (available != C.LENGTH_UNSET && (available < 0
                    || (dataSpec.length != C.LENGTH_UNSET && dataSpec.length > available))) {
                throw new EOFException();
            }
        } catch (IOException e) {
            throw wrap(e, dataSpec, OP_OPEN);
        }
        bytesRemaining = dataSpec.length != C.LENGTH_UNSET ? dataSpec.length : available;
        opened = true;
        if (listener != null) {
            listener.onTransferStart(this, dataSpec);
        }
        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        } else if (bytesRemaining == 0) {
            return C.RESULT_END_OF_INPUT;
        }
        int read;
        try {
            int max = bytesRemaining == C.LENGTH_UNSET ? readLength
                    : (int) Math.min(bytesRemaining, readLength);
            read = stream.read(buffer, offset, max);
            if (read == -1 && bytesRemaining != C.LENGTH_UNSET) {
                throw new EOFException();
            }
        } catch (IOException e) {
            throw wrap(e, dataSpec, OP_READ);
        }
        if (read == -1) {
            return C.RESULT_END_OF_INPUT;
        }
        if (bytesRemaining != C.LENGTH_UNSET) {
            bytesRemaining -= read;
        }
        if (listener != null) {
            listener.onBytesTransferred(this, read);
        }
        return read;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        uri = null;
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            throw wrap(e, dataSpec, OP_CLOSE);
        } finally {
            stream = null;
            if (opened) {
                opened = false;
                if (listener != null) {
                    listener.onTransferEnd(this);
                }
            }
        }
    }
}
