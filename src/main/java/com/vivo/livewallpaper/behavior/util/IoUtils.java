/*
 * Closes a resource without throwing: a null argument counts as success, and any exception from
 * close is swallowed and reported as false.
 */
package com.vivo.livewallpaper.behavior.util;

import java.io.Closeable;

public final class IoUtils {

    /**
     * close closeable
     */
    public static boolean closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }
}
