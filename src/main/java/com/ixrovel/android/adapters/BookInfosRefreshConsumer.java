/*
 * Applies the publisher text from the edit dialog to the book in the details view, then persists
 * the book through the presenter's document service. Finally it rebinds the details, so the screen
 * shows the saved value.
 */
package com.ixrovel.android.adapters;

import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.ebookreader.model.BookInfos;

import java.util.Collections;

/**
 * Gives the book the publisher typed in the edit dialog (none when emptied), saves it and shows
 * it again.
 */
final class BookInfosRefreshConsumer implements io.reactivex.functions.Consumer<String> {
    private final BookInfosDetailsView owner;
    private final BookInfoAdapter presenter;

    BookInfosRefreshConsumer(BookInfosDetailsView owner, BookInfoAdapter presenter) {
        this.owner = owner;
        this.presenter = presenter;
    }

    @Override
    public void accept(String publisher) {
        BookInfos book = (BookInfos) owner.document;
        // An empty string clears the publisher by setting an empty metadata list; any other text
        // becomes a one-element list holding a single PUBLISHER entry.
        book.setMetadata(TypeMetadata.PUBLISHER, publisher.isEmpty()
                ? Collections.<Metadata2>emptyList() : Collections.singletonList(Metadata2.create(TypeMetadata.PUBLISHER, publisher)));
        presenter.documentService.update(book);
        // Rebinding comes after update, so the details are drawn from the book as it was saved.
        owner.bindDetails(presenter);
    }
}
