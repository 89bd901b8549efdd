/*
 * Outcomes of looking up a reader intent's book; None means the book was found.
 */
package com.ixrovel.android.reader;

/** Why the book of a reader intent could not be found (see BookOpenCommand). */
public enum OpenError {
    None,
    MissingUri,
    InvalidBookId,
    FileNotFound
}
