/*
 * Opens the course book in a ReaderActivity and checks navigation and annotations against the
 * engine's state. It covers chapter turns and the last-page limit, a bookmark saved and reached
 * again from the bookmarks panel, a highlight saved with its start, a search that finds nothing,
 * and a jump from the table of contents. Every action goes through a presenter whose work runs on
 * a task queue. settle posts a marker task, waits for it and then idles the main looper; it is
 * called twice where the first round queues more work. Page numbers are read back from the
 * BookReader as doubles and compared exactly.
 */
package com.ixrovel.android.reader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.hw.cookie.ebookreader.engine.BookReader;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.AnnotationFactory;
import com.hw.cookie.ebookreader.model.Highlight;
import com.hw.cookie.ebookreader.model.SearchResult;
import com.hw.cookie.ebookreader.model.TocItem;
import com.ixrovel.android.InlineWorkRule;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.model.ReaderAction;
import com.ixrovel.android.library.ui.adapters.TocTreeAdapter;
import com.ixrovel.android.reader.presenters.ReaderPresenter;
import com.ixrovel.android.reader.presenters.SearchPresenter;
import com.ixrovel.android.reader.views.BaseReaderView;
import com.ixrovel.android.reader.views.ReaderAnnotationsPanel;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.bookmarks.Bookmark2;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The reader on the course book (three lessons): page turns up to the last page, a bookmark set
 * and listed, a highlight kept, a search without a hit and a table of contents jump, through the
 * reader's presenters and the engine the activity opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class ReaderActivityTest {

    @Rule
    public final InlineWorkRule inlineWork = new InlineWorkRule();

    /**
     * Taken from the activity in openCourseBook and used by every test and by settle.
     */
    private ReaderPresenter presenter;

    @Before
    public void openCourseBook() throws InterruptedException {
        // The reader opens the application's single book (the course book) whatever the intent names.
        Intent intent = new Intent().setData(Uri.parse("book://1"));
        // setup() runs the activity up to resumed. Loading finishes on the presenter's queue, so
        // bookLoaded is asserted only after settle.
        ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        presenter = activity.getPresenter();
        settle();
        assertTrue(presenter.bookLoaded);
    }

    @After
    public void resetSchedulers() {
        // presenter is null if setup failed before it was read.
        if (presenter != null) {
            presenter.close();
        }
    }

    /** Lets the presenter's task queue and then the main thread finish what they were given. */
    private void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        presenter.startTask("settle", done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The BookReader the presenter opened; every page number and position is read from it.
     */
    private BookReader engine() {
        return presenter.getBookReader();
    }

    @Test
    public void pagesTurnUpToTheLastPageAndNoFurther() throws InterruptedException {
        // The book opens on its first page.
        assertEquals(1.0, engine().getCurrentPageNumber(), 0);
        // Three turns from page 1 on a three-lesson book. The third tries to go past the end, and
        // the page stays at 3.
        for (int i = 0; i < 3; i++) {
            presenter.nextChapter();
            settle();
        }
        assertEquals(3.0, engine().getCurrentPageNumber(), 0);
        assertFalse(engine().hasNextPage());
        // Going back from the last page lands on 2.
        presenter.previousChapter();
        settle();
        assertEquals(2.0, engine().getCurrentPageNumber(), 0);
    }

    @Test
    public void bookmarkIsSavedAndListedForTheBook() throws InterruptedException {
        // The bookmark points at the start of the current page, page 1.
        Bookmark2 page = new Bookmark2(0);
        page.pageNumber = 1;
        page.position = engine().getPageStartPosition();
        // toggleBookmark on an unmarked page sets the bookmark; the save finishes on the queue.
        presenter.getAnnotationPresenter().toggleBookmark(page);
        settle();

        assertTrue(page.isBookmarked());
        List<Annotation> listed = presenter.getAppComponent().getAnnotationManager().getAnnotations(presenter.bookInfos);
        boolean found = false;
        for (Annotation annotation : listed) {
            // |= keeps found true once any listed bookmark sits at the same position.
            found |= annotation.isBookmark() && page.position.equals(annotation.location);
        }
        assertTrue(found);

        // From another lesson, the bookmark's row in the reader's panel goes back to its page.
        presenter.nextChapter();
        settle();
        BaseReaderView view = (BaseReaderView) presenter.getReaderView();
        view.onReaderAction(ReaderAction.SHOW_BOOKMARKS);
        shadowOf(Looper.getMainLooper()).idle();
        // The panel is private to the view and read by reflection; its current tab holds the
        // bookmarks list.
        ReaderAnnotationsPanel panel = ReflectionHelpers.getField(view, "annotationsPanel");
        RecyclerView bookmarks = panel.tabHost.getCurrentView().findViewById(R.id.list_view);
        // A RecyclerView creates its rows during layout. It is measured and laid out at 480×800 by
        // hand before a row can be counted or clicked.
        bookmarks.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        bookmarks.layout(0, 0, 480, 800);
        // Exactly one row: the bookmark saved above.
        assertEquals(1, bookmarks.getAdapter().getItemCount());
        bookmarks.getChildAt(0).performClick();
        settle();
        settle();
        assertEquals(1.0, engine().getCurrentPageNumber(), 0);
    }

    @Test
    public void highlightIsSavedWithItsRange() throws InterruptedException {
        // The highlight covers the current page, from its start position to its end.
        String start = engine().getPageStartPosition();
        Highlight highlight = AnnotationFactory.createHighlight();
        highlight.location = start;
        highlight.endLocation = engine().getPageEndPosition();
        highlight.setText("Guten Tag");
        // updateAnnotation saves the new highlight and gives it an id, which is asserted below.
        presenter.getAnnotationPresenter().updateAnnotation(highlight);
        settle();

        assertNotNull(highlight.id);
        // Looked up again by id through the annotation manager, so the checks read the saved
        // record rather than the local object.
        Annotation saved = presenter.getAppComponent().getAnnotationManager().findById(highlight.id);
        assertTrue(saved.isHighlight());
        assertEquals(start, saved.location);
        // The annotation presenter also reports it among its highlights.
        assertTrue(presenter.getAnnotationPresenter().containsHighlight(highlight));
    }

    @Test
    public void searchWithoutHitEndsWithNoResult() throws InterruptedException {
        final List<SearchPresenter.SearchReaderView.SearchStatus> statuses = new ArrayList<>();
        final List<SearchResult> results = new ArrayList<>();
        SearchPresenter search = presenter.getSearchPresenter();
        // A view that records every result and status the search reports; the start notice is
        // ignored.
        search.resultsView = new SearchPresenter.SearchReaderView() {
            @Override
            public void onResultFound(SearchResult searchResult) {
                results.add(searchResult);
            }

            @Override
            public void onSearchStarted() {
            }

            @Override
            public void onStatusChanged(SearchStatus searchStatus) {
                statuses.add(searchStatus);
            }
        };
        // A word that does not appear in the course book.
        search.search("Quetzalcoatl", true);
        // Two rounds let work queued during the first round finish as well.
        settle();
        settle();

        assertTrue(results.isEmpty());
        // The search ran to the end of the book: it ends as done, not cancelled, with nothing listed.
        assertEquals(SearchPresenter.SearchReaderView.SearchStatus.SUCCEEDED, statuses.get(statuses.size() - 1));
    }

    @Test
    public void tableOfContentsEntryOpensItsLesson() throws InterruptedException {
        // The third entry of the table of contents in the reader's panel.
        BaseReaderView view = (BaseReaderView) presenter.getReaderView();
        view.onReaderAction(ReaderAction.SHOW_TOC);
        shadowOf(Looper.getMainLooper()).idle();
        ReaderAnnotationsPanel panel = ReflectionHelpers.getField(view, "annotationsPanel");
        ListView toc = (ListView) panel.tabHost.getCurrentView();
        // The third child of the table of contents' root, lesson 3.
        TocItem lesson3 = (TocItem) presenter.getNavigationPresenter().getRoot().getChildren().get(2);
        int row = 0;
        // Rows are TocTreeAdapter nodes, and the row is found by identity with the presenter's
        // item. The list must therefore hold the same TocItem objects as the navigation presenter.
        while (((TocTreeAdapter.Node) toc.getItemAtPosition(row)).item != lesson3) {
            row++;
        }
        // A click on that row, passed with no view, as the list would deliver it.
        toc.performItemClick(null, row, 0);
        settle();
        settle();

        assertEquals(3.0, engine().getCurrentPageNumber(), 0);
    }
}
