/*
 * One constant per kind of metadata the library filters by, with no data of its own.
 */
package com.ixrovel.library.filter;

/**
 * The book metadata the library screen filters by.
 */
public enum BookFilterCategory {
    AUTHOR,
    COLLECTION,
    SERIES,
    TAG,
    FORMAT
}
