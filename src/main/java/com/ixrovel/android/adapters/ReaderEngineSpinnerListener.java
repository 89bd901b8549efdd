/*
 * Reacts to a pick in the reader-engine spinner. It looks up the engine at the picked position in
 * the list given at construction. When that engine differs from the book's current one, it sets
 * the engine on the book and passes the book to the onChanged consumer.
 */
package com.ixrovel.android.adapters;

import android.view.View;
import android.widget.AdapterView;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.library.services.readerengines.ReaderSDK;

import io.reactivex.functions.Consumer;
import logging.core.Logger;

import java.util.List;

/**
 * The reader engine chosen for a book (EPUB3): when the user picks another one, the book takes it
 * and is handed to the consumer (which saves and shows it).
 */
public final class ReaderEngineSpinnerListener implements AdapterView.OnItemSelectedListener {
    private final BookInfoAdapter presenter;
    private final BookInfos book;
    private final List<ReaderSDK> engines;
    private final Consumer<BookInfos> onChanged;

    public ReaderEngineSpinnerListener(BookInfoAdapter presenter, BookInfos book, List<ReaderSDK> engines, Consumer<BookInfos> onChanged) {
        this.presenter = presenter;
        this.book = book;
        this.engines = engines;
        this.onChanged = onChanged;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // engines must follow the spinner's item order, because position indexes it directly; for
        // example, position 1 picks engines.get(1).
        ReaderSDK engine = engines.get(position);
        // A selection equal to the current engine does nothing, including when the spinner first
        // shows the book's own engine, so no save happens then.
        if (engine == book.getReaderSdk()) {
            return;
        }
        book.setReaderSdk(engine);
        try {
            // A failing consumer is only logged, and the book keeps the new engine in memory even
            // though saving it failed.
            onChanged.accept(book);
        } catch (Exception e) {
            Logger.error("Cannot save the reader engine of " + book.getTitle(), e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
