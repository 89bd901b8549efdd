/*
 * A checked exception, so callers must handle a failed load; it takes either a message or a cause.
 */
package com.hw.cookie.dictionary.model;

/**
 * A dictionary could not be built from its location.
 */
public class DictionaryLoadingException extends Exception {

    public DictionaryLoadingException(String message) {
        super(message);
    }

    public DictionaryLoadingException(Throwable cause) {
        super(cause);
    }
}
