/*
 * Book version of the delete flow. It gives DocumentDeleter the book document type, the
 * quantity-aware label for each dialog section and the confirmation text. On confirmation it hands
 * the request to a BookDeleteTask run on the host.
 */
package com.ixrovel.android.library.services;

import com.hw.cookie.document.model.DocumentType;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.assimil.de.en_uk.german.R;

import io.reactivex.functions.Consumer;

import java.util.Collection;

public final class BookDeleter extends DocumentDeleter<BookInfos> {
    public BookDeleter(ActivityWrapper activityWrapper, Runnable onDeletingBooks, Consumer<DeleteRequest<BookInfos>> bookDeletedConsumer) {
        super(activityWrapper, onDeletingBooks, bookDeletedConsumer);
    }

    @Override
    protected final DocumentType documentType() {
        return DocumentType.BOOK;
    }

    @Override
    protected final String pluralLabel(int i) {
        // Called once per dialog section with that section's count, so the plural form follows it,
        // for example one synced book and four unsynced ones.
        return context.getResources().getQuantityString(R.plurals.plural_book, i);
    }

    @Override
    public final void performDelete(DeleteRequest<BookInfos> deleteRequest) {
        // Unlike the annotation deleter, no changed flag is kept here; the request goes straight
        // to the task.
        new BookDeleteTask(callback, deleteRequest).execute(host);
    }

    @Override
    protected final String deleteMessage(Collection<BookInfos> books) {
        // The selection size is formatted as a string before being substituted into delete_books.
        return context.getString(R.string.delete_books, Integer.toString(books.size()));
    }
}
