package com.google.android.exoplayer2.upstream;

/** Stand-in for the ExoPlayer media engine: told of each transfer a data source makes. */
public interface TransferListener<S> {

    void onTransferStart(S source, DataSpec dataSpec);

    void onBytesTransferred(S source, int bytesTransferred);

    void onTransferEnd(S source);
}
