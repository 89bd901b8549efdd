/*
 * Reactive consumer that, on each emitted value, sets up the reader view with the book info
 * captured at construction; the emitted value itself is ignored.
 */
package com.ixrovel.android.reader.views;

import com.hw.cookie.ebookreader.model.BookInfos;

import io.reactivex.functions.Consumer;

final class BookInfosConsumer implements Consumer {

    private final BaseReaderView dialog;
    private final BookInfos infos;

    BookInfosConsumer(BaseReaderView dialog, BookInfos infos) {
        this.dialog = dialog;
        this.infos = infos;
    }

    @Override
    public void accept(Object retrievedBookInfos) throws Exception {
        this.dialog.setupBook(infos);
    }
}
