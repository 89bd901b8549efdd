/*
 * Fills a scan folder with copies of one bundled EPUB (top level, subfolder and dot-prefixed) plus
 * a text file. It runs the scan and import tasks over that folder to completion through blocking
 * subscriptions. A scan fills a sorted concurrent set that the tests reduce to sorted names. The
 * import task takes the chosen entries, reports the books it added and counts every entry it
 * processed. Another test goes from the folder manager to the folder selector and back, then reads
 * the stored folder paths.
 */
package com.ixrovel.android.library.importing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.widget.ListView;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.InlineWorkRule;
import com.ixrovel.android.explorer.FileExplorerActivityMultiSources;
import com.ixrovel.android.explorer.FileExplorerTest;
import com.ixrovel.android.explorer.FolderSelectorActivity;
import com.ixrovel.android.explorer.model.ExplorerDocumentEntry;
import com.ixrovel.android.explorer.model.ExplorerEntry;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.FolderManagerActivity;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.services.BookImportService;
import com.ixrovel.android.library.services.CreateBookInfosParams;
import com.ixrovel.android.library.services.UnsupportedFormatException;
import com.ixrovel.android.library.tasks.importing.ImportCallable;
import com.ixrovel.android.utils.StorageUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

import io.reactivex.Observable;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * Import jobs on book files the test makes: a folder scanned for new books, the books found
 * imported, a file that is no book refused; folders to scan added from the settings' folder list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class FolderImportTest {

    @Rule
    public final InlineWorkRule inlineWork = new InlineWorkRule();
    private MnoActivity activity;
    private BookariApplication app;
    private File folder;

    @Before
    public void setUp() throws Exception {
        // Starting an activity brings up the application. Idling the main looper lets the work
        // posted during start-up finish before the test files are made.
        activity = Robolectric.buildActivity(FileExplorerActivityMultiSources.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        app = (BookariApplication) activity.getApplication();
        folder = new File(app.getFilesDir(), "scan");
        File sub = new File(folder, "sub");
        sub.mkdirs();
        // All three copies share the same content. The scan is expected to report only first.epub
        // and second.epub, so the subfolder is walked and the dot-prefixed copy is skipped.
        copyCourseBook(new File(folder, "first.epub"));
        copyCourseBook(new File(sub, "second.epub"));
        copyCourseBook(new File(folder, ".hidden.epub"));
        // The text file is never reported by the scan. It is later handed to the import by hand so
        // the refusal path runs.
        FileUtils.writeStringToFile(new File(folder, "notes.txt"), "no book", "UTF-8");
    }

    private void copyCourseBook(File target) throws Exception {
        try (InputStream in = app.getAssets().open("3247_9782700562491.epub")) {
            FileUtils.copyInputStreamToFile(in, target);
        }
    }

    /**
     * Wraps the task's scan in an Observable so that blockingSubscribe returns only when the
     * emitter ends. Entries go into a ConcurrentSkipListSet ordered by ExplorerEntryComparator, so
     * entries the comparator sees as equal are kept once.
     */
    private Collection<ExplorerEntry> scan(FolderScanTask task) {
        Collection<ExplorerEntry> found = new ConcurrentSkipListSet<>(ExplorerEntryComparator.INSTANCE);
        List<ExplorerEntry> folders = Collections.singletonList(new ExplorerDocumentEntry(folder));
        Observable.create(emitter -> task.scan(folders, found, emitter)).blockingSubscribe();
        return found;
    }

    /**
     * Sorting the names keeps the assertions independent of the order the comparator gives.
     */
    private static List<String> names(Collection<ExplorerEntry> entries) {
        List<String> names = new ArrayList<>();
        for (ExplorerEntry entry : entries) {
            names.add(entry.getName());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void scanFindsTheNewBookFilesAndTheImportAddsThem() {
        BookImportService service = new BookImportService(app);
        // The entries callback is left empty because the test reads the found set directly.
        Collection<ExplorerEntry> found = scan(new FolderScanTask(service, entries -> { }));
        assertEquals(Arrays.asList("first.epub", "second.epub"), names(found));

        List<BookInfos> added = new ArrayList<>();
        List<ExplorerEntry> chosen = new ArrayList<>(found);
        // Adding notes.txt by hand sends three entries to the import: two books and one file that
        // is no book.
        chosen.add(new ExplorerDocumentEntry(new File(folder, "notes.txt")));
        // added::addAll collects whatever the task reports as added, and chosen.size() passes 3.
        AddBooksTask task = new AddBooksTask(service, new NoDialog(), added::addAll, chosen.size(), false, false);
        // defer calls ImportCallable only at subscription, and blockingSubscribe waits until the
        // import ends.
        Observable.defer(new ImportCallable(task, chosen, activity)).blockingSubscribe();

        // Only the two EPUB files become books, yet processedCount is 3 because the refused text
        // file is counted as well.
        assertEquals(2, added.size());
        assertEquals(3, task.processedCount);
        // The imported book can be found in the reader store by its absolute path.
        assertTrue(app.getReaderStore().findByPath(new File(folder, "first.epub").getAbsolutePath()) != null);
        // a second scan finds nothing new
        assertEquals(Collections.emptyList(), names(scan(new FolderScanTask(service, entries -> { }))));
    }

    @Test
    public void foldersToScanAreAddedFromTheFolderSelector() {
        // mkdirs returns false for a folder that already exists, so the assertion also fails if
        // either folder is left over.
        File romane = new File(StorageUtils.getExternalStorageDir(), "Romane");
        File kurse = new File(StorageUtils.getExternalStorageDir(), "Kurse");
        assertTrue(romane.mkdirs() && kurse.mkdirs());
        ActivityController<FolderManagerActivity> manager = Robolectric.buildActivity(FolderManagerActivity.class).setup();
        // The manager's add button starts the selector. Its intent is taken from the shadow and
        // used to build the selector, so the selector gets the same extras.
        shadowOf(manager.get()).clickMenuItem(R.id.add_btn);
        Intent intent = shadowOf(manager.get()).getNextStartedActivity();
        FolderSelectorActivity selector = Robolectric.buildActivity(FolderSelectorActivity.class, intent).setup().get();

        // A long press selects a folder, a tap adds another; the action bar's add button adds them.
        FileExplorerTest.row(selector, "Romane").performLongClick();
        FileExplorerTest.row(selector, "Kurse").performClick();
        Fragment fragment = selector.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The action mode is a private field of the selector's fragment. It is read by reflection
        // so that its menu's add item can be fired.
        ActionMode mode = ReflectionHelpers.getField(fragment, "actionMode");
        mode.getMenu().performIdentifierAction(R.id.add_btn, 0);
        // Adding the selected folders finishes the selector.
        assertTrue(selector.isFinishing());

        // Pausing and resuming makes the manager show its list again, which must now hold two
        // rows.
        manager.pause().resume();
        ListView list = (ListView) shadowOf(manager.get()).getContentView();
        assertEquals(2, list.getAdapter().getCount());
        // The stored paths come back as Kurse then Romane, which is not the order the folders were
        // picked in.
        assertEquals(Arrays.asList(kurse.getPath(), romane.getPath()), Arrays.asList(FolderManagerActivity.getFolderPaths(app)));
    }

    @Test
    public void cancelledScanFindsNothing() {
        FolderScanTask task = new FolderScanTask(new BookImportService(app), entries -> { });
        // The task is cancelled before scanning, so the folder's two new books are never reported.
        task.cancel();
        assertTrue(scan(task).isEmpty());
    }

    @Test
    public void fileThatIsNoBookIsRefused() throws Exception {
        File text = new File(folder, "notes.txt");
        try {
            // A text file must make importBook throw UnsupportedFormatException. Reaching fail
            // means it was imported.
            new BookImportService(app).importBook(new CreateBookInfosParams(text, null), false);
            fail("a text file was imported");
        } catch (UnsupportedFormatException expected) {
            // The exception names the refused file.
            assertEquals(text, expected.getBookFile());
        }
        // Nothing is stored in the reader store under the refused file's path.
        assertEquals(null, app.getReaderStore().findByPath(text.getAbsolutePath()));
    }

    /** The import's finishing hooks, unused here. */
    private static final class NoDialog implements AddBooksTask.ProgressDialogCallbacks {
        /**
         * Both hooks do nothing, so the import runs without any dialog.
         */
        @Override
        public void showDialog() {
        }

        @Override
        public void hideDialog() {
        }
    }
}
