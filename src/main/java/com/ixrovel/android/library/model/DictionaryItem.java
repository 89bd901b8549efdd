/*
 * Row model for a dictionary list. The name and label are read from the dictionary once, when the
 * item is made, and selected starts false.
 */
package com.ixrovel.android.library.model;

import com.hw.cookie.dictionary.model.Dictionary;

/**
 * A dictionary in the dictionaries list: its name, its languages, and whether it is ticked.
 */
public final class DictionaryItem {
    public final Dictionary dictionary;
    public final String title;
    public final String description;
    public boolean selected;

    public DictionaryItem(Dictionary dictionary) {
        this.dictionary = dictionary;
        this.title = dictionary.getDisplayName();
        this.description = dictionary.getLabel();
    }
}
