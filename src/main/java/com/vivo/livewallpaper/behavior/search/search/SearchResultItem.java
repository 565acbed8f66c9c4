package com.vivo.livewallpaper.behavior.search.search;

import android.content.Context;

/**
 * One entry of the Settings search index: what it shows and the screen it opens.
 */
public class SearchResultItem {
    /**
     * Only context is set at construction; the other fields stay null until the caller fills them.
     */
    public final Context context;
    public String key;
    public String title;
    public String screenTitle;
    public String className;
    public String intentAction;
    public String intentTargetPackage;

    public SearchResultItem(Context context) {
        this.context = context;
    }
}
