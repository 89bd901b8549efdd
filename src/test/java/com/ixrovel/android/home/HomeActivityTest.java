/*
 * Checks that the home screen's reading and recently-added panels grow once books are saved into
 * the app's reader store and the screen is refreshed, and that the welcome panel is then hidden.
 * Counts are taken before the books are added, so any books present after start-up do not change
 * the outcome.
 */
package com.ixrovel.android.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.InlineWorkRule;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.assimil.de.en_uk.german.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

/**
 * The home screen's panels on books the test adds: the book being read, the books added last, and
 * the welcome panel shown while a panel is empty.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class HomeActivityTest {

    @Rule
    public final InlineWorkRule inlineWork = new InlineWorkRule();

    /**
     * Saves a book straight into the reader store, with a file path under the files directory.
     * When opened is true, the last access is set to now; otherwise it is set to the epoch.
     */
    private static void addBook(BookariApplication app, String title, boolean opened) {
        BookInfosLookup books = app.getReaderStore();
        BookInfos book = new BookInfos();
        book.setTitle(title);
        book.setFilePath(app.getFilesDir() + "/" + title + ".epub");
        book.setCreated(new Date());
        book.setLastEdit(new Date());
        // never opened: last access 0 (the column is NOT NULL)
        book.setLastAccess(opened ? new Date() : new Date(0));
        books.save(book);
    }

    @Test
    public void panelsShowTheBooksBeingReadAndTheNewOnes() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BookariApplication app = (BookariApplication) activity.getApplication();
        // The counts are baselines read from the panels, not assumed to be zero.
        int reading = activity.readingFragment.itemCount();
        int recent = activity.recentBooksFragment.itemCount();

        addBook(app, "Opened", true);
        addBook(app, "New", false);
        // refreshDisplay reloads the panels, and the idle after it lets their posted work finish
        // before the counts are read.
        activity.refreshDisplay();
        shadowOf(Looper.getMainLooper()).idle();

        // Only the opened book joins the reading panel (+1), while both books join the recent
        // panel (+2), so a last access at the epoch counts as never opened.
        assertEquals(reading + 1, activity.readingFragment.itemCount());
        assertEquals(recent + 2, activity.recentBooksFragment.itemCount());
        // With books in the panels, the welcome panel is GONE rather than merely invisible.
        assertEquals(View.GONE, activity.findViewById(R.id.home_welcome_panel).getVisibility());
    }
}
