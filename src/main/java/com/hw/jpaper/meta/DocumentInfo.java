/*
 * Read-only description of a document: author, path, title, name, modification time, page count
 * and MIME type.
 */
package com.hw.jpaper.meta;

public interface DocumentInfo {

	String getAuthor();

	String getPath();

	String getTitle();

	String getName();

	long getModifiedTime();

    interface Timestamp {
        long getMillis();
    }

	int getPageCount();

	String getMimeType();

}
