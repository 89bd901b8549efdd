/*
 * Holds a looked-up term and its definition. The one-argument constructor leaves the translation
 * null until setTranslation fills it. DictionaryResultEntry.getText reads the translation through
 * getTranslation.
 */
package com.hw.cookie.dictionary.model;

/**
 * The Word
 *
 */
public class Word {
    /**
     * the original term
     */
    protected String headword;
    /**
     * the result definition
     */
    protected String translation;

    public Word(String headword) {
        this(headword, null);
    }

    public Word(String headword, String translation) {
        this.headword = headword;
        this.translation = translation;
    }

    public final void setTranslation(String translation) {
        this.translation = translation;
    }

    public final String getTranslation() {
        return translation;
    }

    public final String getHeadword() {
        return headword;
    }
}
