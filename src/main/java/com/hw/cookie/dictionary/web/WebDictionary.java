/*
 * Keeps the url template in filePath and builds a Word from the term and a filled-in url on each
 * lookup. lookup uses the device's default locale, and isAvailable is always true, with no network
 * check.
 */
package com.hw.cookie.dictionary.web;

import com.hw.cookie.dictionary.model.Dictionary;
import com.hw.cookie.dictionary.model.DictionaryType;
import com.hw.cookie.dictionary.model.Word;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * A dictionary on the web: looking a word up gives the address of its page, made from the url
 * template ({0} the word, {1} the language).
 */
public final class WebDictionary extends Dictionary {

    public WebDictionary(String urlTemplate) {
        this.type = DictionaryType.WEB;
        this.filePath = urlTemplate;
    }

    @Override
    public Word lookup(String terms) {
        return lookupWithLocale(terms, Locale.getDefault());
    }

    @Override
    public Word lookupWithLocale(String terms, Locale requestLocale) {
        try {
            // spaces as %20, which both query strings and page paths read as a space
            String url = filePath.replace("{0}", URLEncoder.encode(terms, "UTF-8").replace("+", "%20"))
                    .replace("{1}", requestLocale.getLanguage());
            return new Word(terms, url);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
