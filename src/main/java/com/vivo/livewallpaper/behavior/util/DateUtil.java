package com.vivo.livewallpaper.behavior.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtil {

    /**
     * Names the local day, e.g. "2024-05-17"; two calls on the same day give equal strings.
     */
    public static String getCurrentDate() {
        // Locale.US keeps ASCII digits whatever the device locale; the day follows the default
        // time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
