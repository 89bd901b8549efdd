/*
 * Checks the file explorer activity over files that setUp writes into StorageUtils' default
 * folder: which entries the adapter lists, a folder opened and left with navigateUp, a selection
 * made by a long press and undone by a tap, and a book imported by a tap. The names and row
 * helpers both idle the main looper first, so listing changes the explorer posts are applied
 * before they are read.
 */
package com.ixrovel.android.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixrovel.android.InlineWorkRule;
import com.ixrovel.android.explorer.model.ExplorerDocumentEntry;
import com.ixrovel.android.explorer.model.ExplorerEntry;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.utils.StorageUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The file explorer on files the test makes: the book files and folders listed, a folder opened
 * and left again, a book imported by a tap; only files are selectable, by a long press.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class FileExplorerTest {

    @Rule
    public final InlineWorkRule inlineWork = new InlineWorkRule();
    private File root;

    @Before
    public void setUp() throws Exception {
        root = StorageUtils.getDefaultFolder();
        // readme.txt is there to check that non-book files are filtered out of the listing.
        FileUtils.writeStringToFile(new File(root, "course.epub"), "epub", "UTF-8");
        FileUtils.writeStringToFile(new File(root, "readme.txt"), "text", "UTF-8");
        // Writing Books/inner.epub creates the Books folder too, so the root holds both a folder
        // and book files.
        FileUtils.writeStringToFile(new File(root, "Books/inner.epub"), "epub", "UTF-8");
    }

    private static List<String> names(FileExplorerAdapter adapter) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        // Entries are read in the adapter's order, so tests can compare the whole list, ".."
        // included.
        for (Object entry : adapter.getItems()) {
            names.add(((ExplorerEntry) entry).getName());
        }
        return names;
    }

    /** The row of the explorer shown on the screen that lists the file of that name, laid out as on a phone. */
    public static View row(Activity activity, String name) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.gridview);
        // Measuring and laying out the list creates its child rows; only rows that fit on the 1080
        // by 1920 screen are searched, and a missing name throws an AssertionError.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.filename)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void aTapOpensAFolderOrImportsABookAndALongPressSelects() throws Exception {
        BookariApplication app = (BookariApplication) RuntimeEnvironment.getApplication();
        // A real epub from the app's assets is copied in, so the import has a readable book;
        // try-with-resources closes the asset stream.
        try (InputStream in = app.getAssets().open("3247_9782700562491.epub")) {
            FileUtils.copyInputStreamToFile(in, new File(root, "Books/kurs.epub"));
        }
        FileExplorerActivityMultiSources activity = Robolectric.buildActivity(FileExplorerActivityMultiSources.class).setup().get();
        FileExplorerFragment fragment = (FileExplorerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        row(activity, "Books").performClick();
        // Inside the folder ".." comes first, followed by its books in this order.
        assertEquals(Arrays.asList("..", "inner.epub", "kurs.epub"), names(fragment.adapter));
        row(activity, "inner.epub").performLongClick();
        assertEquals("inner.epub", fragment.adapter.getSelectedItems().get(0).getName());
        // A tap on a selected row clears the selection instead of importing the book.
        row(activity, "inner.epub").performClick();
        assertTrue(fragment.adapter.getSelectedItems().isEmpty());

        row(activity, "kurs.epub").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The import may ask a question in a dialog, and when it does the positive button answers
        // it so the import can go on.
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
            // The covers question of the import.
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The import is checked through the reader store, which finds the book by its absolute
        // path.
        assertTrue(app.getReaderStore().findByPath(new File(root, "Books/kurs.epub").getAbsolutePath()) != null);
    }

    @Test
    public void listsBookFilesAndFoldersAndBrowses() {
        FileExplorerActivityMultiSources activity = Robolectric.buildActivity(FileExplorerActivityMultiSources.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FileExplorerFragment fragment = (FileExplorerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        FileExplorerAdapter adapter = fragment.adapter;

        List<String> listed = names(adapter);
        assertTrue(listed.containsAll(Arrays.asList("Books", "course.epub")));
        assertFalse(listed.contains("readme.txt"));
        assertTrue(adapter.isSelectable(new ExplorerDocumentEntry(new File(root, "course.epub"))));
        // A folder is not selectable, while a book file is.
        assertFalse(adapter.isSelectable(new ExplorerDocumentEntry(new File(root, "Books"))));

        // openItem changes the listing directly, with no tap on a row.
        adapter.openItem(new ExplorerDocumentEntry(new File(root, "Books")));
        assertEquals(Arrays.asList("..", "inner.epub"), names(adapter));
        // navigateUp returns true when it moved up a level, after which the root's files are
        // listed again.
        assertTrue(activity.getExplorerFragment().navigateUp());
        assertTrue(names(adapter).contains("course.epub"));
    }
}
