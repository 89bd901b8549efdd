/*
 * Two display-name constants, with a private constructor so nothing instantiates the class.
 */
package com.hw.cookie.document.metadata;

/**
 * Display names of the book formats.
 */
public final class FormatNames {

    public static final String EPUB = "EPUB";

    public static final String PDF = "PDF";

    private FormatNames() {
    }
}
