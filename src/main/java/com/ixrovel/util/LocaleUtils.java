/*
 * Works out a language for a book: ensureLanguage stores the device language when the book has
 * none, and getLocale turns the book's language code into a Locale. getLocale falls back to the
 * device default when the code is missing or malformed.
 */
package com.ixrovel.util;

import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.ebookreader.model.BookInfos;

import java.util.Collections;
import java.util.Locale;

public final class LocaleUtils {

    public static String ensureLanguage(BookInfos book) {
        if (com.ixrovel.util.StringUtils.isEmpty(book.getLanguage())) {
            Metadata2 metadata = Metadata2.create(TypeMetadata.LANGUAGE, Locale.getDefault().getLanguage());
            // Replaces the language metadata with a single entry, which the getter below then
            // reads back.
            book.setMetadata(TypeMetadata.LANGUAGE, Collections.<Metadata2>singleton(metadata));
        }
        return book.getLanguage();
    }

    public static Locale getLocale(BookInfos bookInfos) {
        if (bookInfos == null || bookInfos.getLanguage() == null) {
            return Locale.getDefault();
        }

        String[] parts;
        String language = bookInfos.getLanguage();
        // Only lengths 2 and 5 are accepted: "FR" becomes "fr" and "en_us" becomes "en_US"; any
        // other length, including an empty string, gives the default.
        switch (org.apache.commons.lang.StringUtils.length(language)) {
            case 2:
                language = org.apache.commons.lang.StringUtils.lowerCase(language);
                break;
            case 5:
                parts = language.split("_");
                // A five-character code without exactly one underscore gives the default: "en-US"
                // splits into one part and "a_b_c" into three.
                if (parts.length != 2)
                    return Locale.getDefault();
                language = org.apache.commons.lang.StringUtils.lowerCase(parts[0]) + "_" + org.apache.commons.lang.StringUtils.upperCase(parts[1]);
                break;
            default:
                return Locale.getDefault();
        }
        return parseLocale(language);
    }

    private static Locale parseLocale(String locale) {
        try {
            // Any exception from toLocale, for a code it does not accept, yields the default
            // locale.
            return org.apache.commons.lang.LocaleUtils.toLocale(locale);
        } catch (Exception e2) {
            return Locale.getDefault();
        }
    }
}
