package com.vivo.livewallpaper.behavior.search.search;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Base search index provider: gives no entries until a screen overrides getRawDataToIndex.
 */
public class SearchDataProvider implements Indexable.SearchIndexProvider {

    @Override
    public List<SearchResultItem> getRawDataToIndex(Context context, boolean enabled) {
        // A new mutable list on each call, so a caller may add to it.
        return new ArrayList<>();
    }
}
