/*
 * Fills in a book's file metadata. run reads the BookFileInfo for the book's file and type from
 * the reader preferences, stores its encoding on the BookInfos, and saves through the reader store
 * only when forced or when the encoding changed.
 */
package com.ixrovel.android.reader.activities;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.utils.reader.BookFileInfo;
import org.apache.commons.lang.StringUtils;

final class BookSaveRunnable implements Runnable {

    private final BookOpenCommand command;

    private final BookInfos bookInfos2;

    private final boolean reload2;

    @Override
    public final void run() {
        BookOpenCommand bookOpenCommand = command;
        BookInfos bookInfos2 = this.bookInfos2;
        boolean reload2 = this.reload2;
        BookFileInfo bookFileInfo = bookOpenCommand.application.getReaderPreferences().getBookFileInfo(bookInfos2.getFile(), bookInfos2.getBookType());
        String previousEncoding = bookInfos2.getFileMetadata();
        bookInfos2.setFileMetadata(bookFileInfo.getEncoding());
        String currentEncoding = bookInfos2.getFileMetadata();
        // StringUtils.equals treats two nulls as equal. Example: the metadata was null when queued
        // and "UTF-8" is read now, so the two differ and the book is saved. With reload2 true, the
        // book is saved even when both values match.
        if (reload2 || !StringUtils.equals(previousEncoding, currentEncoding)) {
            bookOpenCommand.application.getReaderStore().save(bookInfos2);
        }
    }

    BookSaveRunnable(BookOpenCommand bookOpenCommand, BookInfos bookInfos, boolean booleanValue) {
        this.command = bookOpenCommand;
        this.bookInfos2 = bookInfos;
        this.reload2 = booleanValue;
    }
}
