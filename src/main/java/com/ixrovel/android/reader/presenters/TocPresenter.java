/*
 * Keeps the book's table of contents as a tree under a root that holds no entry, rebuilt from the
 * engine's TOC navigation table. It also answers which entry a page falls in and jumps to an
 * entry. Loading and jumping run as tasks built from the Reloader and Navigator holders.
 * TocState.reload swaps in the new tree, which getRoot and hasNavigation then read, and hands the
 * new root to the listener on the host.
 */
package com.ixrovel.android.reader.presenters;

import com.hw.cookie.ebookreader.engine.BookReader;
import com.hw.cookie.ebookreader.model.NavigationItem;
import com.hw.cookie.ebookreader.model.TocEntry;
import com.hw.cookie.ebookreader.model.TocItem;
import com.ixrovel.android.reader.views.ReaderView;
import com.ixrovel.reader.TocLabeler;

import java.util.List;

/**
 * The table of contents of the open book: the tree read from the engine's navigation table, the
 * entry a page belongs to, and the jump to an entry.
 */
public class TocPresenter extends BasePresenter implements TocLabeler {

    /** Told which entry a page belongs to. */
    public interface TocEntryCallback {
        void onTocEntryFound(int progress, TocEntry node);
    }

    /** Told when the table of contents was (re)loaded. */
    public interface TocListener {
        void onTocLoaded(TocItem root);
    }

    /** Takes the reader to an entry (see {@link TocNavigateTask}). */
    public static final class Navigator {
        public final TocPresenter presenter;
        public final ReaderView view;

        public Navigator(TocPresenter presenter, ReaderView view) {
            this.presenter = presenter;
            this.view = view;
        }
    }

    /** Reloads the tree on the task queue (see {@link TocReloadTask}). */
    public final class Reloader {
        public final TocPresenter outer = TocPresenter.this;
    }

    /** The tree read from the engine. */
    public static final class TocState {
        private final TocPresenter presenter;
        /**
         * The empty root in use until the first reload; with no children, hasNavigation answers
         * false.
         */
        TocItem root = new TocItem(null, null, null, -1);

        TocState(TocPresenter presenter) {
            this.presenter = presenter;
        }

        /** Reads the engine's table of contents again and tells the listener. */
        public void reload() {
            // The tree is built apart and assigned to root only once complete. When the engine is
            // null or has no TOC table, the new root stays empty.
            TocItem newRoot = new TocItem(null, null, null, -1);
            BookReader reader = presenter.getBookReader();
            if (reader != null && reader.hasNavigationTable(BookReader.NavigationTableType.TOC)) {
                List<NavigationItem> items = reader.getNavigationTable(BookReader.NavigationTableType.TOC);
                for (NavigationItem item : items) {
                    item.setParent(newRoot);
                    newRoot.addChild(item);
                }
            }
            root = newRoot;
            // The listener is read once, so the callback goes to the listener set at reload time
            // and receives newRoot itself.
            final TocListener listener = presenter.listener;
            if (listener != null) {
                presenter.runOnHost(() -> listener.onTocLoaded(newRoot));
            }
        }
    }

    public final TocState tocState = new TocState(this);
    public TocListener listener;

    public TocPresenter(ReaderPresenter presenter) {
        super(presenter);
    }

    /** Loads the tree in the background. */
    public final void load() {
        startTask("TocReloadTask", new TocReloadTask(new Reloader()));
    }

    public final TocItem getRoot() {
        return tocState.root;
    }

    /** True when the book has a table of contents to show. */
    public final boolean hasNavigation() {
        return tocState.root.getChildCount() > 0;
    }

    /** Goes to the entry, in the background, then locks the view's touch input. */
    public final void goTo(ReaderView view, TocItem item) {
        startTask("TocNavigateTask", new TocNavigateTask(new Navigator(this, view), item));
    }

    /** Runs on the task queue: the engine moves to the entry, then the view locks touch input. */
    public void navigate(final ReaderView view, TocItem item) {
        // The engine moves first, and only then is the touch lock posted to the host.
        presenter.gotoLocation(item.getLocation());
        runOnHost(view::lockTouch);
    }

    /** Finds the last entry starting at or before the page (counted from 1) and gives it back. */
    public final void findTocEntry(int page, TocEntryCallback callback) {
        // The search starts with null as the best entry, so the callback gets null when no entry
        // with a page number starts at or before the page.
        TocItem found = findEntry(tocState.root, page, null);
        callback.onTocEntryFound(page, found);
    }

    /**
     * Each child that has a page number at or before the page becomes the best so far and is
     * searched in turn. A later sibling therefore overrides an earlier one, and a deeper entry
     * overrides its parent. Example: top entries at pages 1, 5 and 9, the one at 5 having children
     * at 6 and 8; page 7 picks 1, then 5, then 6, and 8 and 9 are passed over.
     */
    private static TocItem findEntry(TocItem parent, int page, TocItem best) {
        for (NavigationItem child : parent.getChildren()) {
            if (child.hasPageNumber() && child.getPageNumber() <= page) {
                best = findEntry(child, page, child);
            }
        }
        return best;
    }

    /** The entries' pages are known once the book is open. */
    @Override
    public boolean isPaginationReady() {
        return true;
    }

    /** An entry's label is its page number (none when it has no page). */
    @Override
    public String getPageLabel(TocItem tocItem) {
        return tocItem.hasPageNumber() ? Integer.toString((int) tocItem.getPageNumber()) : "";
    }
}
