package com.hw.cookie.document.model;

/**
 * A document that a note refers to (see DocumentHelper.referencesOf).
 */
public final class DocumentReference {
}
