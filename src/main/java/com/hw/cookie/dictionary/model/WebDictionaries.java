/*
 * Lists three fixed url templates with display names. The {0} and {1} placeholders match those
 * that WebDictionary replaces, with the word and the locale's language code.
 */
package com.hw.cookie.dictionary.model;

/**
 * The web dictionaries every library holds; in a url {0} is the word and {1} the language.
 */
public enum WebDictionaries {
    GOOGLE("Google", "http://www.google.com/search?q=define:{0}&hl={1}"),
    WIKIPEDIA("Wikipedia", "http://{1}.wikipedia.org/wiki/{0}"),
    WIKTIONARY("Wiktionary", "http://{1}.wiktionary.org/wiki/{0}");

    private final String name;

    private final String url;

    WebDictionaries(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
