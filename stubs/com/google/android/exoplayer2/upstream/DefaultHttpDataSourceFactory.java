package com.google.android.exoplayer2.upstream;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the ExoPlayer media engine: makes DefaultHttpDataSources with shared settings. */
public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    private final String userAgent;
    private final TransferListener<? super DataSource> listener;
    private final DefaultHttpDataSource.ProxyChangeObserver proxyObserver;
    private final boolean disableProxy;
    private final Map<String, String> requestProperties = new HashMap<>();

    /** Vendor constructor with the proxy observer and the switch that turns the proxy off. */
    public DefaultHttpDataSourceFactory(String userAgent, TransferListener<? super DataSource> listener,
                                        DefaultHttpDataSource.ProxyChangeObserver proxyObserver,
                                        boolean disableProxy) {
        this.userAgent = userAgent;
        this.listener = listener;
        this.proxyObserver = proxyObserver;
        this.disableProxy = disableProxy;
    }

    public void setDefaultRequestProperty(String name, String value) {
        requestProperties.put(name, value);
    }

    @Override
    public HttpDataSource createDataSource() {
        return new DefaultHttpDataSource(userAgent, listener, proxyObserver, disableProxy,
                requestProperties);
    }
}
