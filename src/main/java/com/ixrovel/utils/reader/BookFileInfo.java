/*
 * An immutable pair of checksum and encoding, and the checksum may be null. The constructor is
 * package-private, so only code in this package builds one.
 */
package com.ixrovel.utils.reader;

/**
 * What the reader knows of a book file: its checksum and the text encoding it is read with.
 */
public final class BookFileInfo {

    private final String checksum;

    private final String encoding;

    BookFileInfo(String checksum, String encoding) {
        this.checksum = checksum;
        this.encoding = encoding;
    }

    /**
     * @return "md5://" and the MD5 of the file, or null when it was not computed
     */
    public String getChecksum() {
        return checksum;
    }

    public String getEncoding() {
        return encoding;
    }
}
