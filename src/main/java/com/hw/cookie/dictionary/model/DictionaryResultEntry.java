/*
 * Records one lookup result: the Word found, the Dictionary that produced it, and when it was
 * created. The constructor copies the dictionary's type and id at that moment, so later changes to
 * the dictionary do not alter them. getText exposes the word's translation.
 */
package com.hw.cookie.dictionary.model;

import com.hw.cookie.common.model.BaseModel;

import java.util.Date;

/**
 * Model that represents a DictionaryResult
 *
 */
public class DictionaryResultEntry extends BaseModel {

    public Dictionary dictionary;
    public Word word;
    /**
     * Date of addition.
     */
    public Date dateCreated;

    /**
     * Identifier of the dictionary used
     */
    public Integer dictionaryId;
    /**
     * Copy of the type of the dictionary used
     */
    private final DictionaryType type;

    /**
     * The dictionary is dereferenced immediately, so it must not be null. dateCreated is the
     * construction time.
     */
    public DictionaryResultEntry(Word word, Dictionary dictionary) {
        this.dictionary = dictionary;
        this.word = word;
        this.type = dictionary.type;
        this.dateCreated = new Date();
        this.dictionaryId = dictionary.id;
    }

    /**
     * Null when the Word was built without a translation.
     */
    public final String getText() {
        return word.getTranslation();
    }

    @Override
    public String toString() {
        // The id, documentId and normalizedTitle slots always print the literal null.
        return "DictionaryResultEntry{" +
                "id=" + null +
                ", word=" + word +
                ", dateCreation=" + dateCreated +
                ", documentId=" + null +
                ", dictionaryId=" + dictionaryId +
                ", normalizedTitle='" + null + '\'' +
                ", dictionary=" + dictionary +
                ", type=" + type +
                '}';
    }
}
