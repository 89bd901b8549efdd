/*
 * Applies the title from the edit dialog to the shown book, saves it through the presenter's
 * document service and rebinds the details. An empty title leaves the book and the screen
 * untouched.
 */
package com.ixrovel.android.adapters;

import com.hw.cookie.ebookreader.model.BookInfos;

import io.reactivex.functions.Consumer;

/**
 * Gives the book the title typed in the edit dialog, saves it and shows it again.
 */
final class BookInfosSaveConsumer implements Consumer<String> {
    private final BookInfosDetailsView owner;
    private final BookInfoAdapter presenter;

    BookInfosSaveConsumer(BookInfosDetailsView owner, BookInfoAdapter presenter) {
        this.owner = owner;
        this.presenter = presenter;
    }

    @Override
    public void accept(String title) {
        // A book keeps a title: an emptied one is not applied.
        if (title.isEmpty()) {
            return;
        }
        BookInfos book = (BookInfos) owner.document;
        // The title is set before update so the saved record carries it, and bindDetails runs last
        // to show the stored value.
        book.setTitle(title);
        presenter.documentService.update(book);
        owner.bindDetails(presenter);
    }
}
