/*
 * Wraps the database helper and turns a cursor row into a Dictionary. The registry builds or finds
 * the instance from the type and file path, then the row's id, name, editable flag and locales are
 * written onto it.
 */
package com.hw.cookie.dictionary.db;

import com.hw.cookie.dictionary.model.Dictionary;
import com.hw.cookie.dictionary.model.DictionaryLoadingException;
import com.hw.cookie.dictionary.model.DictionaryRegistry;
import com.hw.cookie.dictionary.model.DictionaryType;
import com.hw.cookie.dictionary.model.UnsupportedDictionary;
import com.hw.cookie.jdbc.DatabaseHelper;
import com.hw.cookie.jdbc.DbCursor;

import logging.core.Logger;

/**
 * Access to the dictionary table: the database, and the mapping of a row to its dictionary.
 */
public final class DictionaryDatabase {

    public final DatabaseHelper jdbc;

    public DictionaryDatabase(DatabaseHelper jdbc) {
        this.jdbc = jdbc;
    }

    /**
     * The dictionary of the current row, through the registry (one instance per location); a row
     * whose dictionary can't be built gives an {@link UnsupportedDictionary}.
     */
    public static Dictionary mapRow(DbCursor cursor) throws Exception {
        String typeName = cursor.getString("type");
        // A null type column stays null; a name that is no DictionaryType constant makes valueOf
        // throw IllegalArgumentException outside the try, so it reaches the caller.
        DictionaryType type = typeName == null ? null : DictionaryType.valueOf(typeName);
        String filePath = cursor.getString("filepath");
        Dictionary dictionary;
        try {
            dictionary = DictionaryRegistry.get(type, filePath);
        } catch (DictionaryLoadingException e) {
            Logger.warn("Dictionary " + filePath + " can't be loaded: " + e);
            // The UnsupportedDictionary keeps the row's type and path, so the row still maps to a
            // dictionary.
            dictionary = new UnsupportedDictionary();
            dictionary.type = type;
            dictionary.filePath = filePath;
        }
        // These fields are set after either branch, so both the registry instance and the fallback
        // carry the row's values.
        dictionary.id = cursor.getInt("id");
        dictionary.name = cursor.getString("name");
        dictionary.editable = cursor.getBoolean("editable");
        dictionary.localeFrom = cursor.getString("locale_from");
        dictionary.localeTo = cursor.getString("locale_to");
        return dictionary;
    }
}
