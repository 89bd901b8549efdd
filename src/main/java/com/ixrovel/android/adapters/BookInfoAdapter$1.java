package com.ixrovel.android.adapters;

import android.view.View;
import android.widget.AdapterView;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.library.services.readerengines.ReaderSDK;
import com.ixrovel.util.RunnableUtils;

import java.util.List;

/**
 * Spinner listener for choosing the reader SDK. It assumes the sdks list order matches the
 * spinner's item positions. A selection also runs the callback and saves the book.
 */
public final class BookInfoAdapter$1 implements AdapterView.OnItemSelectedListener {
    final BookInfoAdapter owner;
    final BookInfos bookInfos;
    final List sdks;
    final Runnable runnable;

    public BookInfoAdapter$1(BookInfoAdapter owner, BookInfos bookInfos, List sdks, Runnable runnable) {
        this.owner = owner;
        this.bookInfos = bookInfos;
        this.sdks = sdks;
        this.runnable = runnable;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        this.bookInfos.setReaderSdk((ReaderSDK) this.sdks.get(position));
        RunnableUtils.run(this.runnable);
        this.owner.documentService.update(this.bookInfos);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
