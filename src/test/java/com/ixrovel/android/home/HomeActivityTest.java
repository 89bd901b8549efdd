package com.ixrovel.android.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.LocalBookManager;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.model.Book2;
import com.ixrovel.assimil.de.en_uk.german.R;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

/**
 * The home screen's panels on books the test adds: the book being read, the books added last, and
 * the welcome panel shown while a panel is empty.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class HomeActivityTest {

    @Before
    public void runBackgroundWorkInline() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        Book2.instance = null;
        ReflectionHelpers.setStaticField(LocalBookManager.class, "instance", null);
    }

    @After
    public void resetSchedulers() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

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
        int reading = activity.readingFragment.itemCount();
        int recent = activity.recentBooksFragment.itemCount();

        addBook(app, "Opened", true);
        addBook(app, "New", false);
        activity.refreshDisplay();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(reading + 1, activity.readingFragment.itemCount());
        assertEquals(recent + 2, activity.recentBooksFragment.itemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.home_welcome_panel).getVisibility());
    }
}
