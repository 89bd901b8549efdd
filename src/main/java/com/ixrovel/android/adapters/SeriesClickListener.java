/*
 * Opens the series dialog prefilled with the book's current series value. The lambda given to the
 * dialog runs with the entered text, stores it as the book's series metadata, saves the book and
 * rebinds the details.
 */
package com.ixrovel.android.adapters;

import android.view.View;

import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.activities.BookInfosActivity;

import java.util.Collections;

/**
 * Opens the series edit dialog; the series typed (none when deleted) is saved and shown.
 */
final class SeriesClickListener implements View.OnClickListener {
    private final BookInfosDetailsView owner;
    private final BookInfoAdapter presenter;

    SeriesClickListener(BookInfosDetailsView owner, BookInfoAdapter presenter) {
        this.owner = owner;
        this.presenter = presenter;
    }

    @Override
    public final void onClick(View view) {
        // The book is read when the button is tapped and captured by the lambda, so the answer
        // goes to that book even if the view later shows another.
        final BookInfos book = (BookInfos) owner.document;
        owner.dialogHelper.createDialog(BookInfosActivity.DialogType.SERIE, book.getMetadataValue(TypeMetadata.SERIE), series -> {
            // An empty answer sets an empty list and so clears the series; any other text becomes
            // a single SERIE entry.
            book.setMetadata(TypeMetadata.SERIE, series.isEmpty()
                    ? Collections.<Metadata2>emptyList() : Collections.singletonList(Metadata2.create(TypeMetadata.SERIE, series)));
            presenter.documentService.update(book);
            owner.bindDetails(presenter);
        });
    }
}
