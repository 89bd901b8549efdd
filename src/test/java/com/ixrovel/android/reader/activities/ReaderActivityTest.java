package com.ixrovel.android.reader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.hw.cookie.ebookreader.engine.BookReader;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.AnnotationFactory;
import com.hw.cookie.ebookreader.model.Highlight;
import com.hw.cookie.ebookreader.model.SearchResult;
import com.hw.cookie.ebookreader.model.TocItem;
import com.ixrovel.android.InlineWorkRule;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.reader.presenters.ReaderPresenter;
import com.ixrovel.android.reader.presenters.SearchPresenter;
import com.ixrovel.bookmarks.Bookmark2;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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

    private ReaderPresenter presenter;

    @Before
    public void openCourseBook() throws InterruptedException {
        // The reader opens the application's single book (the course book) whatever the intent names.
        Intent intent = new Intent().setData(Uri.parse("book://1"));
        ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        presenter = activity.getPresenter();
        settle();
        assertTrue(presenter.bookLoaded);
    }

    @After
    public void resetSchedulers() {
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

    private BookReader engine() {
        return presenter.getBookReader();
    }

    @Test
    public void pagesTurnUpToTheLastPageAndNoFurther() throws InterruptedException {
        assertEquals(1.0, engine().getCurrentPageNumber(), 0);
        for (int i = 0; i < 3; i++) {
            presenter.nextChapter();
            settle();
        }
        assertEquals(3.0, engine().getCurrentPageNumber(), 0);
        assertFalse(engine().hasNextPage());
        presenter.previousChapter();
        settle();
        assertEquals(2.0, engine().getCurrentPageNumber(), 0);
    }

    @Test
    public void bookmarkIsSavedAndListedForTheBook() throws InterruptedException {
        Bookmark2 page = new Bookmark2(0);
        page.pageNumber = 1;
        page.position = engine().getPageStartPosition();
        presenter.getAnnotationPresenter().toggleBookmark(page);
        settle();

        assertTrue(page.isBookmarked());
        List<Annotation> listed = presenter.getAppComponent().getAnnotationManager().getAnnotations(presenter.bookInfos);
        boolean found = false;
        for (Annotation annotation : listed) {
            found |= annotation.isBookmark() && page.position.equals(annotation.location);
        }
        assertTrue(found);
    }

    @Test
    public void highlightIsSavedWithItsRange() throws InterruptedException {
        String start = engine().getPageStartPosition();
        Highlight highlight = AnnotationFactory.createHighlight();
        highlight.location = start;
        highlight.endLocation = engine().getPageEndPosition();
        highlight.setText("Guten Tag");
        presenter.getAnnotationPresenter().updateAnnotation(highlight);
        settle();

        assertNotNull(highlight.id);
        Annotation saved = presenter.getAppComponent().getAnnotationManager().findById(highlight.id);
        assertTrue(saved.isHighlight());
        assertEquals(start, saved.location);
        assertTrue(presenter.getAnnotationPresenter().containsHighlight(highlight));
    }

    @Test
    public void searchWithoutHitEndsWithNoResult() throws InterruptedException {
        final List<SearchPresenter.SearchReaderView.SearchStatus> statuses = new ArrayList<>();
        final List<SearchResult> results = new ArrayList<>();
        SearchPresenter search = presenter.getSearchPresenter();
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
        search.search("Quetzalcoatl", true);
        settle();
        settle();

        assertTrue(results.isEmpty());
        // The search ran to the end of the book: it ends as done, not cancelled, with nothing listed.
        assertEquals(SearchPresenter.SearchReaderView.SearchStatus.SUCCEEDED, statuses.get(statuses.size() - 1));
    }

    @Test
    public void tableOfContentsEntryOpensItsLesson() throws InterruptedException {
        TocItem root = presenter.getNavigationPresenter().getRoot();
        TocItem lesson3 = (TocItem) root.getChildren().get(2);
        presenter.getNavigationPresenter().goTo(presenter.getReaderView(), lesson3);
        settle();
        settle();

        assertEquals(3.0, engine().getCurrentPageNumber(), 0);
    }
}
