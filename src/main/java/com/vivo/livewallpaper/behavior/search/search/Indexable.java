package com.vivo.livewallpaper.behavior.search.search;

import android.content.Context;

import java.util.List;

/**
 * Marks a screen that the Settings search indexes; the search host reads the screen's
 * SearchIndexProvider field and asks it for the entries.
 */
public interface Indexable {

    /**
     * The list may be empty; enabled reaches the provider as given.
     */
    interface SearchIndexProvider {
        List<SearchResultItem> getRawDataToIndex(Context context, boolean enabled);
    }
}
