/*
 * Builds a web-search intent with the word as its query, so any app that handles web search can
 * look the word up.
 */
package com.ixrovel.android.utils;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;

/**
 * Intents that look a word up.
 */
public final class DictionaryIntents {

    private DictionaryIntents() {
    }

    /** Looks the word up with the device's search (a dictionary app or the web). */
    public static Intent create(Context context, String word) {
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.putExtra(SearchManager.QUERY, word);
        return intent;
    }
}
