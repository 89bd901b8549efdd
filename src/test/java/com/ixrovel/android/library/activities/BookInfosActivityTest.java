package com.ixrovel.android.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.drm.DRM;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.model.FileFormat;
import com.hw.cookie.ebookreader.service.BookCollection;
import com.ixrovel.android.InlineWorkRule;
import com.ixrovel.android.explorer.FileExplorerTest;
import com.ixrovel.android.explorer.FilePickerActivity;
import com.ixrovel.android.explorer.FolderPickerActivity;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.library.services.readerengines.ReaderSDK;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.apache.commons.io.FileUtils;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A book's details screen on a book the test adds: its title shown (read-only in this edition), a
 * rating given and stored, its file moved (and renamed on a name taken), its reader engine chosen,
 * and an LCP book whose licence the LCP library refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class BookInfosActivityTest {

    @Rule
    public final InlineWorkRule inlineWork = new InlineWorkRule();

    private static BookInfosActivity openDetailsOfNewBook() {
        return openDetailsOfNewBook(book -> { });
    }

    private static BookInfosActivity openDetailsOfNewBook(java.util.function.Consumer<BookInfos> setUp) {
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
        setUp.accept(book);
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

    /** Opens the details of the test's book with its file, and moves the file to the folder picked. */
    private static BookInfosActivity moveToFolder(File folder) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "zauberberg.epub");
        FileUtils.writeStringToFile(file, "book");
        BookInfosActivity details = openDetailsOfNewBook();
        details.findViewById(R.id.filepath).performClick();
        Intent picker = shadowOf(details).getNextStartedActivity();
        assertEquals(FolderPickerActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(details).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("folder", folder.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        return details;
    }

    @Test
    public void locatesTheMissingFileAmongTheBooksOfItsFolder() throws Exception {
        // The book's file zauberberg.epub is gone; its folder holds two other books and a text.
        File folder = RuntimeEnvironment.getApplication().getFilesDir();
        File found = new File(folder, "zauberberg-neu.epub");
        FileUtils.writeStringToFile(found, "book");
        FileUtils.writeStringToFile(new File(folder, "faust.epub"), "book");
        FileUtils.writeStringToFile(new File(folder, "notes.txt"), "text");
        BookInfosActivity details = openDetailsOfNewBook();
        details.findViewById(R.id.filepath).performClick();
        Intent pick = shadowOf(details).getNextStartedActivity();
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick).setup().get();

        FileExplorerTest.row(picker, "faust.epub");
        FileExplorerTest.row(picker, "zauberberg-neu.epub").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        BookariApplication app = (BookariApplication) details.getApplication();
        assertEquals(found, app.getReaderStore().findById(details.document.getId()).getFile());
    }

    @Test
    public void movesTheBookFileToTheFolderPicked() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Klassiker");
        BookInfosActivity details = moveToFolder(folder);

        File moved = new File(folder, "zauberberg.epub");
        assertTrue(moved.exists());
        assertEquals(moved.getPath(), ((TextView) details.findViewById(R.id.filepath)).getText().toString());
        // Stored when the screen is left.
        details.onPause();
        BookariApplication app = (BookariApplication) details.getApplication();
        assertEquals(moved, app.getReaderStore().findById(details.document.getId()).getFile());
    }

    @Test
    public void renamesTheFileWhenTheFolderHasOneOfThatName() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Klassiker");
        File other = new File(folder, "zauberberg.epub");
        FileUtils.writeStringToFile(other, "another book");
        // Two books, the first's new name entered without its extension (the rename adds it).
        String[] names = {"zauberberg-2", "zauberberg-3.epub"};
        for (int i = 0; i < names.length; i++) {
            BookInfosActivity details = moveToFolder(folder);
            AlertDialog conflict = (AlertDialog) ShadowDialog.getLatestDialog();
            conflict.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
            ((TextView) name.findViewById(R.id.text1)).setText(names[i]);
            name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // The book goes to the folder under the new name, shown at once, and the other file
            // stays as it was.
            File renamed = new File(folder, "zauberberg-" + (i + 2) + ".epub");
            assertTrue(renamed.exists());
            assertEquals(renamed, details.document.getFile());
            assertEquals(renamed.getPath(), ((TextView) details.findViewById(R.id.filepath)).getText().toString());
            assertFalse(new File(details.getFilesDir(), "zauberberg.epub").exists());
        }
        assertEquals("another book", FileUtils.readFileToString(other));
    }

    @Test
    public void savesTheReaderEngineChosenForAnEpub3Book() {
        BookInfosActivity details = openDetailsOfNewBook(book -> book.setMimeType(FileFormat.EPUB3.name()));
        assertEquals(View.VISIBLE, details.findViewById(R.id.openAs_layout).getVisibility());
        Spinner engines = (Spinner) details.findViewById(R.id.openAs_spinner);
        engines.setSelection(ReaderSDK.asList().indexOf(ReaderSDK.READIUM));
        shadowOf(Looper.getMainLooper()).idle();
        details.onPause();

        BookariApplication app = (BookariApplication) details.getApplication();
        assertEquals(ReaderSDK.READIUM, app.getReaderStore().findById(details.document.getId()).getReaderSdk());
        // An EPUB 2 book's details offer no choice.
        details = openDetailsOfNewBook(book -> book.setMimeType(FileFormat.EPUB2.name()));
        assertEquals(View.GONE, details.findViewById(R.id.openAs_layout).getVisibility());
    }

    @Test
    public void anLcpBookWhoseLicenceIsRefusedOffersNoReturn() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "zauberberg.epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("META-INF/license.lcpl"));
            zip.write("{\"id\":\"licence-1\",\"links\":[]}".getBytes("UTF-8"));
        }
        BookInfosActivity details = openDetailsOfNewBook(book -> book.drm = DRM.LCP);
        assertEquals(View.GONE, details.findViewById(R.id.deactivate).getVisibility());
    }
}
