/*
 * Filled by DocumentCollection.referencesOf from each comment's author, creation date and text.
 */
package com.hw.cookie.document.model;

import java.util.Date;

/**
 * A comment as a note export shows it: who wrote it, when, and its text.
 */
public final class DocumentComment {

    public Integer authorId;

    public Date date;

    public String text;
}
