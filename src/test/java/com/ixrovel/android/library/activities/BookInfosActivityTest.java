package com.ixrovel.android.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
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
import com.ixrovel.android.library.ui.adapters.BookViewHolder;
import com.ixrovel.android.opds.activities.CatalogueScreensTest;
import com.ixrovel.android.reader.activities.ReaderActivity;
import com.ixrovel.android.reader.views.BaseReaderView;
import com.ixrovel.android.reader.views.readium.ReadiumReaderView;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.library.services.readerengines.ReaderSDK;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.apache.commons.io.FileUtils;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A book's details screen on a book the test adds: its title shown (read-only in this edition), a
 * rating given and stored, its file moved (renamed or overwriting on a name taken), its format shown
 * and its reader engine chosen (the course book still opening from the launcher after its format was
 * shown), and an LCP book whose licence the LCP library refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class BookInfosActivityTest {

    /**
     * JUnit applies this rule around every test method of the class.
     */
    @Rule
    public final InlineWorkRule inlineWork = new InlineWorkRule();

    /**
     * Keeps the book's default fields, because the set-up consumer does nothing.
     */
    private static BookInfosActivity openDetailsOfNewBook() {
        return openDetailsOfNewBook(book -> { });
    }

    /**
     * setUp runs after the default fields are set and before the save, so anything it sets, such
     * as the mime type or the DRM, is what both the store and the screen see. Only a path is set
     * and no file is written, so the book's file exists only if the test wrote it first.
     */
    private static BookInfosActivity openDetailsOfNewBook(java.util.function.Consumer<BookInfos> setUp) {
        // The library screen starts the application's data.
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        // Lets the library screen's posted start-up work finish before the application's store is
        // used.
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

        // The id is read after the save, so the URI names the book as stored.
        Intent intent = new Intent(app, BookInfosActivity.class).setData(Uri.parse("book://" + book.getId()));
        // setup() runs the whole start of the lifecycle, so the views are bound before the idle
        // and the assertions.
        BookInfosActivity details = Robolectric.buildActivity(BookInfosActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return details;
    }

    @Test
    public void showsTheBookReadOnly() {
        BookInfosActivity details = openDetailsOfNewBook();
        TextView title = (TextView) details.findViewById(R.id.book_title_view);
        // The title comes from the stored book through the screen, not from this test's object.
        assertEquals("Der Zauberberg", title.getText().toString());
        // This edition's details don't edit a book's metadata (BookInfoAdapter.isEditAllowed).
        assertFalse(title.hasOnClickListeners());
    }

    @Test
    public void savesTheRatingGiven() {
        BookInfosActivity details = openDetailsOfNewBook();
        // The click opens the rating dialog, and the idle lets it show before it is fetched as the
        // latest dialog.
        details.findViewById(R.id.rating).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Looked up on the dialog, so this finds the dialog's RatingBar and not the details view
        // that has the same id.
        RatingBar stars = (RatingBar) dialog.findViewById(R.id.rating);
        // Four stars, as a user's touch reports them.
        stars.setRating(4f);
        // setRating alone reports the change as not coming from the user. Calling the platform's
        // non-public dispatch with true makes the change listener see a user's change.
        ReflectionHelpers.callInstanceMethod(stars, "dispatchRatingChange", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        BookariApplication app = (BookariApplication) details.getApplication();
        // The book is read back from the store by id, so the check covers the stored rating and
        // not the activity's copy.
        assertEquals(Integer.valueOf(4), app.getReaderStore().findById(details.document.getId()).getRating());
        // Stored too, not only on the book in memory.
        List<String> stored = new ArrayList<>();
        // Ratings are kept as metadata of the RATING type whose name is the value as text, so four
        // stars are stored as "4".
        for (Metadata2 rating : app.getReaderStore().getMetadataByType(TypeMetadata.RATING)) {
            stored.add(rating.getName());
        }
        assertTrue(stored.contains("4"));
    }

    @Test
    public void ratingDialogShownDuringARotationClosesWithTheRebuiltScreen() {
        BookInfosActivity first = openDetailsOfNewBook();
        // A second details activity is built from the first one's intent, so that its controller
        // can recreate it.
        ActivityController<BookInfosActivity> details = Robolectric.buildActivity(BookInfosActivity.class, first.getIntent()).setup();
        details.get().findViewById(R.id.rating).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Destroys and rebuilds the activity while the rating dialog is open; the rebuilt instance
        // must have no fragment tagged "rating".
        details.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(details.get().getSupportFragmentManager().findFragmentByTag("rating"));
    }

    @Test
    public void detailsStartedWithoutABookCloseAtOnce() {
        // An intent with no data, so there is no book id to open.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookInfosActivity.class);
        // Only create() is run, because the activity is expected to finish inside onCreate and no
        // later lifecycle step is needed.
        BookInfosActivity details = Robolectric.buildActivity(BookInfosActivity.class, intent).create().get();
        assertTrue(details.isFinishing());
        // the platform's check after onCreate (a SuperNotCalledException otherwise)
        assertTrue(ReflectionHelpers.<Boolean>getField(details, "mCalled"));
    }

    /** Opens the details of the test's book with its file, and moves the file to the folder picked. */
    private static BookInfosActivity moveToFolder(File folder) throws Exception {
        // The file is written before the book is opened, so the path click finds an existing file
        // and starts the folder picker. Its text "book" lets the overwrite test tell it apart from
        // another file.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "zauberberg.epub");
        FileUtils.writeStringToFile(file, "book");
        BookInfosActivity details = openDetailsOfNewBook();
        details.findViewById(R.id.filepath).performClick();
        // Takes the picker's intent off the queue of started activities; the picker itself is
        // never run.
        Intent picker = shadowOf(details).getNextStartedActivity();
        assertEquals(FolderPickerActivity.class.getName(), picker.getComponent().getClassName());
        // Hands back the result the folder picker would give, with the chosen folder's path in the
        // "folder" extra.
        shadowOf(details).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("folder", folder.getPath()));
        // Lets the move run, together with any dialog it opens when a name is taken.
        shadowOf(Looper.getMainLooper()).idle();
        return details;
    }

    @Test
    public void locatesTheMissingFileAmongTheBooksOfItsFolder() throws Exception {
        // The book's file zauberberg.epub is gone; its folder holds two other books and a text.
        File folder = RuntimeEnvironment.getApplication().getFilesDir();
        // The file to be picked; faust.epub and notes.txt are other entries in the same folder.
        File found = new File(folder, "zauberberg-neu.epub");
        FileUtils.writeStringToFile(found, "book");
        FileUtils.writeStringToFile(new File(folder, "faust.epub"), "book");
        FileUtils.writeStringToFile(new File(folder, "notes.txt"), "text");
        // No file is written at the book's path, and the intent the click starts is then run as a
        // file picker.
        BookInfosActivity details = openDetailsOfNewBook();
        details.findViewById(R.id.filepath).performClick();
        Intent pick = shadowOf(details).getNextStartedActivity();
        // Unlike moveToFolder, this picker activity is really built, so its rows and its result
        // are the real ones.
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick).setup().get();

        // The other book's row is fetched but not clicked.
        FileExplorerTest.row(picker, "faust.epub");
        FileExplorerTest.row(picker, "zauberberg-neu.epub").performClick();
        // Clicking a row ends the picker with RESULT_OK, and its result intent is passed on
        // unchanged to the details screen.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        BookariApplication app = (BookariApplication) details.getApplication();
        // The stored book now points to the picked file instead of its old path.
        assertEquals(found, app.getReaderStore().findById(details.document.getId()).getFile());
    }

    @Test
    public void movesTheBookFileToTheFolderPicked() throws Exception {
        // The folder is not created here; the move has to make it for the moved file to exist.
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Klassiker");
        BookInfosActivity details = moveToFolder(folder);

        File moved = new File(folder, "zauberberg.epub");
        assertTrue(moved.exists());
        // The path shown changes at once, before the screen is paused.
        assertEquals(moved.getPath(), ((TextView) details.findViewById(R.id.filepath)).getText().toString());
        // Stored when the screen is left.
        details.onPause();
        BookariApplication app = (BookariApplication) details.getApplication();
        // Read back only after onPause, which is when the new path is stored.
        assertEquals(moved, app.getReaderStore().findById(details.document.getId()).getFile());
    }

    @Test
    public void renamesOrOverwritesTheFileWhenTheFolderHasOneOfThatName() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Klassiker");
        File other = new File(folder, "zauberberg.epub");
        // Commons IO creates the Klassiker folder for this file. A file with the book's name is
        // now in the way, so each move below meets a name conflict.
        FileUtils.writeStringToFile(other, "another book");
        // Two books, the first's new name entered without its extension (the rename adds it).
        String[] names = {"zauberberg-2", "zauberberg-3.epub"};
        // Each pass saves a new book on the same source path, and moveToFolder rewrites that
        // source file. With i=0 the name "zauberberg-2" gets ".epub" added, and with i=1
        // "zauberberg-3.epub" is kept as typed.
        for (int i = 0; i < names.length; i++) {
            BookInfosActivity details = moveToFolder(folder);
            AlertDialog conflict = (AlertDialog) ShadowDialog.getLatestDialog();
            // In the conflict dialog the neutral button asks for a new name, and the positive
            // button (used below) overwrites.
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
            // The source file is gone, so the book was moved and not copied.
            assertFalse(new File(details.getFilesDir(), "zauberberg.epub").exists());
        }
        // Neither rename touched the file that was already in the folder.
        assertEquals("another book", FileUtils.readFileToString(other));

        // Overwrite: the book takes the name, shown at once.
        BookInfosActivity details = moveToFolder(folder);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the overwrite the book takes the existing file's path.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(other.getPath(), ((TextView) details.findViewById(R.id.filepath)).getText().toString());
        // The conflicting file now holds the moved book's text "book" in place of "another book".
        assertEquals("book", FileUtils.readFileToString(other));
    }

    /** The book's row in a library screen started now. */
    private static BookViewHolder libraryRow(int bookId) {
        // A new library screen is built on each call, so its rows show the store as it is now.
        RecyclerView rows = Robolectric.buildActivity(LibraryActivity.class).setup().get().findViewById(R.id.list_view);
        // The list's rows are filled only after this idle, which is why the list is read after it.
        shadowOf(Looper.getMainLooper()).idle();
        for (BookViewHolder row : CatalogueScreensTest.libraryRows(rows)) {
            if (row.book.id == bookId) {
                return row;
            }
        }
        // Null when no row shows a book with that id.
        return null;
    }

    private static int formatIcon(int bookId) {
        // The drawable resource the row's format icon was created from, so it can be compared with
        // R.drawable ids.
        return shadowOf(libraryRow(bookId).formatView.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void savesTheReaderEngineChosenForAnEpub3Book() throws Exception {
        // an EPUB 3 (a copy of the course book) and an EPUB 2, stored with the EPUB mimetype as imported
        File epub3 = new File(RuntimeEnvironment.getApplication().getFilesDir(), "zauberberg.epub");
        // The asset is copied to the path the book will be saved with, so the details screen reads
        // a real EPUB 3 file.
        FileUtils.copyInputStreamToFile(RuntimeEnvironment.getApplication().getAssets().open("3247_9782700562491.epub"), epub3);
        // Only the mime type is set; the test never sets the file format that is asserted below.
        BookInfosActivity details = openDetailsOfNewBook(book -> book.setMimeType("application/epub+zip"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.openAs_layout).getVisibility());
        Spinner engines = (Spinner) details.findViewById(R.id.openAs_spinner);
        // The spinner's position is the engine's index in ReaderSDK.asList(), so that list's order
        // maps positions to engines.
        engines.setSelection(ReaderSDK.asList().indexOf(ReaderSDK.READIUM));
        shadowOf(Looper.getMainLooper()).idle();
        // The chosen engine is stored when the screen is paused.
        details.onPause();

        BookariApplication app = (BookariApplication) details.getApplication();
        BookInfos stored = app.getReaderStore().findById(details.document.getId());
        assertEquals(ReaderSDK.READIUM, stored.getReaderSdk());
        assertEquals(FileFormat.EPUB3, stored.getFileFormat());
        assertEquals("application/epub+zip", stored.getMimeType());
        assertEquals(R.drawable.ic_format_epub3_file, formatIcon(stored.id));
        // An EPUB 2 book's details offer no choice.
        LibraryActivityTest.writeEpub(epub3, "Der Zauberberg", "Thomas Mann", "Roman", false);
        // A second book is saved on the rewritten file; it gets a new id, so its format icon is
        // looked up by that id.
        details = openDetailsOfNewBook(book -> book.setMimeType("application/epub+zip"));
        assertEquals(View.GONE, details.findViewById(R.id.openAs_layout).getVisibility());
        assertEquals(R.drawable.ic_format_epub, formatIcon(details.document.getId()));
    }

    /** The reader started from the launcher, its book open (the licence agreement accepted before). */
    private static ReaderActivity startFromTheLauncher() throws InterruptedException {
        // commit() writes the preference at once, before the splash screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("eula", Context.MODE_PRIVATE).edit().putBoolean("eula.accepted", true).commit();
        BookariSingleBookSplashScreen splash = Robolectric.buildActivity(BookariSingleBookSplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The reader is built from the intent that the splash screen started.
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        CountDownLatch opened = new CountDownLatch(1);
        // The latch is counted down by the callback handed to the presenter under "opened". The
        // test fails if the callback does not run within ten seconds.
        reader.getPresenter().startTask("opened", opened::countDown);
        assertTrue(opened.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        // The presenter is closed before returning, but the activity is still returned for its
        // reader view.
        reader.getPresenter().close();
        return reader;
    }

    @Test
    public void courseBookOpensInReadiumFromTheLauncherAfterItsDetailsShowedItsFormat() throws Exception {
        startFromTheLauncher();
        // the course book's row in the library shows its format; its cover opens its details
        BookViewHolder row = libraryRow(1);
        assertEquals(R.drawable.ic_format_epub3_file, shadowOf(row.formatView.getDrawable()).getCreatedFromResId());
        row.itemView.findViewById(R.id.cover).performClick();
        // The cover click starts the details activity, and its intent is taken from the
        // application's queue of started activities.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        BookInfosActivity details = Robolectric.buildActivity(BookInfosActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, details.findViewById(R.id.openAs_layout).getVisibility());

        // A second launch, after the details screen was shown, must still open the book in the
        // Readium view and get it ready.
        BaseReaderView view = (BaseReaderView) startFromTheLauncher().getPresenter().getReaderView();
        assertTrue(view instanceof ReadiumReaderView);
        assertTrue(ReflectionHelpers.<Boolean>getField(view, "bookReady"));
        assertEquals("http://127.0.0.1/xpub-js/index.html", shadowOf(((ReadiumReaderView) view).getWebView()).getLastLoadedUrl());
    }

    @Test
    public void anLcpBookWhoseLicenceIsRefusedOffersNoReturn() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "zauberberg.epub");
        // The archive holds only an LCP licence entry, with an id and no links.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("META-INF/license.lcpl"));
            zip.write("{\"id\":\"licence-1\",\"links\":[]}".getBytes("UTF-8"));
        }
        // The DRM is set through setUp, so the book is stored as an LCP book before the details
        // screen opens.
        BookInfosActivity details = openDetailsOfNewBook(book -> book.drm = DRM.LCP);
        // The details offer no deactivate action for this book.
        assertEquals(View.GONE, details.findViewById(R.id.deactivate).getVisibility());
    }
}
