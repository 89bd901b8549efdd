/*
 * Holds the reader's paging state (page counter, inner page index, current page and count, the
 * active PageWindow and book reader) and sends change notices. Notices are wrapped in Runnables
 * and handed to the presenter's runOnHost, so listeners run where the presenter sends them, not on
 * the caller's stack. Moves go to the book reader first, and the counter changes only when the
 * move succeeds. isPageLoaded and resetWindow need pageWindow set first, while seekPage tolerates
 * it being null.
 */
package com.ixrovel.android.reader.paging;

import com.hw.cookie.document.sorting.NaturalComparator;
import com.hw.cookie.ebookreader.engine.BookReader;
import com.hw.cookie.ebookreader.model.Annotation;
import com.ixrovel.android.library.model.ReaderPageModel;
import com.ixrovel.android.reader.model.DocumentListener;
import com.ixrovel.android.reader.model.PageListener;
import com.ixrovel.android.reader.presenters.ReaderPresenter;
import com.ixrovel.android.reader.views.ReaderView;
import com.ixrovel.bookmarks.Bookmark2;

import java.util.ArrayList;
import java.util.List;

import logging.core.Logger;
import org.apache.commons.lang.mutable.MutableInt;

public final class PageNavigator {
    /**
     * Guarded by synchronizing on this object, so reads and writes from different threads see each
     * other's values.
     */
    private final MutableInt counter = new MutableInt(0);

    public final ReaderPageModel pageModel;
    public final ReaderPresenter presenter;
    public BookReader bookReader;

    public int pageCount;
    public int pageOffset;
    public int currentPage;
    public PageWindow pageWindow;

    /**
     * Read by NotifyPageListenersRunnable when it runs; addPageListener keeps it free of
     * duplicates.
     */
    final List<PageListener> pageListeners;
    public Runnable pendingAction = null;
    public final List<DocumentListener> documentListeners;
    public boolean needsRefresh = false;
    protected int innerPageIndex = 0;

    public Annotation selectedAnnotation = null;

    public PageNavigator(ReaderPresenter presenter, ReaderView readerView) {
        this.presenter = presenter;
        this.pageModel = new ReaderPageModel(presenter, readerView);
        this.pageModel.comparator = new NaturalComparator<>();
        this.pageListeners = new ArrayList<>();
        this.documentListeners = new ArrayList<>();
    }

    public final int getPageCounter() {
        synchronized (this.counter) {
            return this.counter.intValue();
        }
    }

    public final void setPageCounter(int pageCounter) {
        synchronized (this.counter) {
            this.counter.setValue(pageCounter);
        }
    }

    public final int getInnerPageIndex() {
        return this.innerPageIndex;
    }

    public final void setInnerPageIndex(int innerPageIndex2) {
        this.innerPageIndex = innerPageIndex2;
    }

    public final boolean isPageLoaded(int index) {
        return this.pageWindow.hasPage(index);
    }

    public final void seekPage(int i) {
        if (this.pageWindow != null) {
            this.pageWindow.seekPage(i);
        }
    }

    public final void resetWindow() {
        this.pageWindow.updateRange();
    }

    public final void notifyPageListeners() {
        post(new NotifyPageListenersRunnable(this));
    }

    public final void addPageListener(PageListener listener) {
        if (!this.pageListeners.contains(listener)) {
            this.pageListeners.add(listener);
        }
    }

    /**
     * Clears the model right away, while the reset notice and the toast come later through the
     * posted PostLoadRunnable; needsRefresh is set without waiting for that task.
     */
    public final void loadPages() {
        this.pageModel.clear();
        post(new PostLoadRunnable(this));
        this.needsRefresh = true;
    }

    /**
     * Page listeners are notified even for a null document; document listeners only hear about a
     * non-null one.
     */
    public final void onDocumentChanged(Bookmark2 currentDocument) {
        notifyPageListeners();
        if (currentDocument != null) {
            post(new NotifyDocumentListenersRunnable(this, currentDocument));
        }
    }

    void post(Runnable runnable) {
        this.presenter.runOnHost(runnable);
    }

    public final boolean gotoNextPage() {
        boolean nextPage = this.bookReader.gotoNextPage();
        // The message is built from the counter before it changes, so on failure it still shows
        // the attempted target.
        Logger.debug("gotoNextPage, success: " + nextPage + ", from innerPageIndex: " + getPageCounter() + " to: " + (getPageCounter() + 1));
        if (nextPage) {
            setPageCounter(getPageCounter() + 1);
        }
        return nextPage;
    }

    public final boolean gotoPreviousPage() {
        boolean previousPage = this.bookReader.gotoPreviousPage();
        Logger.debug("gotoPreviousPage, success: " + previousPage + ", from innerPageIndex: " + getPageCounter() + " to: " + (getPageCounter() - 1));
        if (previousPage) {
            setPageCounter(getPageCounter() - 1);
        }
        return previousPage;
    }

    /**
     * Rounds half up for non-negative values and caps at pageCount: 4.5 with 10 pages gives 5,
     * 12.3 gives 10. Negative values are not raised to zero; the cast truncates toward zero, so
     * -0.7 gives 0 and -2.0 gives -1.
     */
    public static int toClampedPageIndex(double pageIndex, int pageCount) {
        int i = (int) (pageIndex + 0.5d);
        return i <= pageCount ? i : pageCount;
    }
}
