/*
 * Immutable pair of an utterance id and the text spoken under it.
 */
package com.ixrovel.android.reader.presenters.model;

/** A piece of text read aloud: its utterance id (to follow the voice) and its text. */
public final class TtsSentence {

    public final String id;
    private final String text;

    public TtsSentence(String id, String text) {
        this.id = id;
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
