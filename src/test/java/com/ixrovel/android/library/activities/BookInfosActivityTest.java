package com.ixrovel.android.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.RatingBar;
import android.widget.TextView;

import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.service.BookCollection;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A book's details screen on a book the test adds: its title shown (read-only in this edition), and
 * a rating given and stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class BookInfosActivityTest {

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

    private static BookInfosActivity openDetailsOfNewBook() {
        // The library screen starts the application's data.
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BookariApplication app = (BookariApplication) library.getApplication();
        BookInfos book = new BookInfos();
        book.setTitle("Der Zauberberg");
        book.setFilePath(app.getFilesDir() + "/zauberberg.epub");
        Date now = new Date();
        book.setCreated(now);
        book.setLastAccess(now);
        book.setLastEdit(now);
        ((BookCollection) app.getReaderStore()).save(book);

        Intent intent = new Intent(app, BookInfosActivity.class).setData(Uri.parse("book://" + book.getId()));
        BookInfosActivity details = Robolectric.buildActivity(BookInfosActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return details;
    }

    @Test
    public void showsTheBookReadOnly() {
        BookInfosActivity details = openDetailsOfNewBook();
        TextView title = (TextView) details.findViewById(R.id.book_title_view);
        assertEquals("Der Zauberberg", title.getText().toString());
        // This edition's details don't edit a book's metadata (BookInfoAdapter.isEditAllowed).
        assertFalse(title.hasOnClickListeners());
    }

    @Test
    public void savesTheRatingGiven() {
        BookInfosActivity details = openDetailsOfNewBook();
        details.findViewById(R.id.rating).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RatingBar stars = (RatingBar) dialog.findViewById(R.id.rating);
        // Four stars, as a user's touch reports them.
        stars.setRating(4f);
        ReflectionHelpers.callInstanceMethod(stars, "dispatchRatingChange", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        BookariApplication app = (BookariApplication) details.getApplication();
        assertEquals(Integer.valueOf(4), app.getReaderStore().findById(details.document.getId()).getRating());
        // Stored too, not only on the book in memory.
        List<String> stored = new ArrayList<>();
        for (Metadata2 rating : app.getReaderStore().getMetadataByType(TypeMetadata.RATING)) {
            stored.add(rating.getName());
        }
        assertTrue(stored.contains("4"));
    }
}
