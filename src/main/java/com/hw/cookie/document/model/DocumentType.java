/*
 * Two document kinds; id is the number each is stored under.
 */
package com.hw.cookie.document.model;

/**
 * Kind of a document; {@link #id} is the value of the old document.type column.
 */
public enum DocumentType {
    BOOK(0), ANNOTATION(1);

    public final int id;

    DocumentType(int id) {
        this.id = id;
    }
}
