/*
 * redirect queues resolve on the SDK's single background thread and posts its answer through a
 * Handler bound at construction. resolve opens one connection per hop with automatic redirects
 * off, so each hop gets the current proxy and its Basic credentials. It walks Location headers
 * until a non-redirect answer arrives or MAX_REDIRECTS hops are used up.
 */
package com.vivo.playersdk.common;

import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/**
 * Follows the HTTP redirects of a URL on a background thread, through the player's proxy, and
 * hands the final URL to the listener on the thread that made this object (null on failure).
 */
public class UrlRedirectUtil {
    private static final String TAG = "UrlRedirectUtil";
    /**
     * After ten redirect hops without a final answer, resolve gives null.
     */
    private static final int MAX_REDIRECTS = 10;

    public interface UrlRedirectListener {
        void onUrlRedirected(String redirectedUrl);
    }

    private final UrlRedirectListener listener;
    private final ProxyConfig proxyConfig;
    private final Handler handler;

    public UrlRedirectUtil(UrlRedirectListener listener, ProxyConfig proxyConfig) {
        this.listener = listener;
        this.proxyConfig = proxyConfig;
        Looper looper = Looper.myLooper();
        // A thread without a Looper falls back to the main one, so the listener then runs on the
        // main thread.
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void redirect(final String url) {
        BackgroundExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final String result = resolve(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUrlRedirected(result);
                    }
                });
            }
        });
    }

    private String resolve(String url) {
        // In milliseconds, used for both the connect and the read of every hop.
        int timeout = PlaySDKConfig.getInstance().getRedirectTimeOut();
        try {
            for (int i = 0; i < MAX_REDIRECTS; i++) {
                URL current = new URL(url);
                Proxy proxy = proxyConfig != null ? proxyConfig.getProxy() : null;
                HttpURLConnection connection = (HttpURLConnection) (proxy != null
                        ? current.openConnection(proxy) : current.openConnection());
                String auth = proxyConfig != null ? proxyConfig.getProxyAuthInfo(current) : null;
                if (auth != null) {
                    connection.setRequestProperty("Proxy-Authorization", auth);
                }
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                try {
                    int code = connection.getResponseCode();
                    String location = connection.getHeaderField("Location");
                    if (code < 300 || code >= 400 || location == null) {
                        // Example: 200 returns the current url, 404 returns null, and a 3xx
                        // without Location still counts as final and returns the url.
                        return code < 400 ? url : null;
                    }
                    url = new URL(current, location).toString();
                } finally {
                    connection.disconnect();
                }
            }
        } catch (Exception e) {
            // Malformed URLs, I/O errors and timeouts all end in a null result.
            LogEx.e(TAG, "redirect failed: " + e);
        }
        return null;
    }
}
