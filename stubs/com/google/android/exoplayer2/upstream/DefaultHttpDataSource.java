package com.google.android.exoplayer2.upstream;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ExoPlayer media engine: reads an HTTP(S) URL through HttpURLConnection, with
 * the vendor's proxy observer, asking for the range with a Range header.
 */
public class DefaultHttpDataSource extends InputStreamDataSource implements HttpDataSource {

    /** Vendor addition: gives the proxy to connect through and its authorization value. */
    public interface ProxyChangeObserver {
        Proxy getProxy();

        String getProxyAuthInfo(URL url);
    }

    public static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 8000;
    public static final int DEFAULT_READ_TIMEOUT_MILLIS = 8000;

    private final String userAgent;
    private final ProxyChangeObserver proxyObserver;
    private final boolean disableProxy;
    private final Map<String, String> requestProperties;
    private HttpURLConnection connection;

    public DefaultHttpDataSource(String userAgent, TransferListener<? super DataSource> listener,
                                 ProxyChangeObserver proxyObserver, boolean disableProxy,
                                 Map<String, String> requestProperties) {
        super(listener);
        this.userAgent = userAgent;
        this.proxyObserver = proxyObserver;
        this.disableProxy = disableProxy;
        this.requestProperties = new HashMap<>(requestProperties);
    }

    @Override
    protected long openStream(DataSpec dataSpec) throws IOException {
        URL url = new URL(dataSpec.uri.toString());
        Proxy proxy = disableProxy ? Proxy.NO_PROXY
                : proxyObserver != null ? proxyObserver.getProxy() : null;
        connection = (HttpURLConnection) (proxy != null ? url.openConnection(proxy) : url.openConnection());
        connection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT_MILLIS);
        connection.setReadTimeout(DEFAULT_READ_TIMEOUT_MILLIS);
        // ExoPlayer's DefaultHttpDataSource sends Accept-Encoding: identity unless gzip is
        // allowed, but this stub sets no Accept-Encoding header and leaves it to
        // HttpURLConnection's own default.
        for (Map.Entry<String, String> property : requestProperties.entrySet()) {
            connection.setRequestProperty(property.getKey(), property.getValue());
        }
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        if (proxy != null && proxy != Proxy.NO_PROXY && proxyObserver.getProxyAuthInfo(url) != null) {
            connection.setRequestProperty("Proxy-Authorization", proxyObserver.getProxyAuthInfo(url));
        }
        if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
            String range = "bytes=" + dataSpec.position + "-";
            if (dataSpec.length != C.LENGTH_UNSET) {
                range += (dataSpec.position + dataSpec.length - 1);
            }
            connection.setRequestProperty("Range", range);
        }
        int responseCode = connection.getResponseCode();
        if (responseCode < 200 || responseCode > 299) {
            Map<String, java.util.List<String>> headers = connection.getHeaderFields();
            connection.disconnect();
            connection = null;
            throw new InvalidResponseCodeException(responseCode, headers, dataSpec);
        }
        stream = connection.getInputStream();
        long contentLength = connection.getContentLengthLong();
        // A server that ignores the range sends the whole resource: skip to the position.
        if (responseCode == 200 && dataSpec.position != 0) {
            long skipped = stream.skip(dataSpec.position);
            if (contentLength != -1) {
                contentLength -= skipped;
            }
        }
        return contentLength == -1 ? C.LENGTH_UNSET : contentLength;
    }

    @Override
    protected IOException wrap(IOException e, DataSpec dataSpec, int op) {
        return e instanceof HttpDataSourceException ? e : new HttpDataSourceException(e, dataSpec, op);
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
    }
}
