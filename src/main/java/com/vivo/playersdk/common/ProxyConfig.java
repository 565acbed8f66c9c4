package com.vivo.playersdk.common;

import android.text.TextUtils;
import android.util.Base64;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;

/**
 * The HTTP proxy given through IMediaPlayer.setProxy, as a map with the keys "host", "port" and,
 * for a proxy that asks for credentials, "username" and "password". No map, or no host, means a
 * direct connection.
 */
public class ProxyConfig {
    private String host;
    private int port;
    private String username;
    private String password;

    /**
     * Every call replaces all four fields, and a null map clears them all, so the next getProxy
     * gives a direct connection.
     */
    public void setProxy(Map<String, String> proxy) {
        host = proxy == null ? null : proxy.get("host");
        // Reset first so that a missing or unparsable port leaves 0 rather than the earlier value.
        // parseInt also throws on null.
        port = 0;
        try {
            port = proxy == null ? 0 : Integer.parseInt(proxy.get("port"));
        } catch (NumberFormatException e) {
            LogEx.w("ProxyConfig", "bad proxy port: " + e);
        }
        username = proxy == null ? null : proxy.get("username");
        password = proxy == null ? null : proxy.get("password");
    }

    /**
     * Null for a direct connection.
     */
    public Proxy getProxy() {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        // The host is not resolved here. A port outside 0..65535 makes this throw
        // IllegalArgumentException.
        return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
    }

    /**
     * The Proxy-Authorization value (Basic) for a request to url, or null when none is needed.
     */
    public String getProxyAuthInfo(URL url) {
        if (getProxy() == null || TextUtils.isEmpty(username)) {
            return null;
        }
        // A missing password is sent as empty, as in "user:".
        String credentials = username + ":" + (password == null ? "" : password);
        return "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
    }
}
