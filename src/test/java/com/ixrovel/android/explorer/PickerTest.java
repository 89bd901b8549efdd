/*
 * Exercises the file and folder pickers under Robolectric on a small tree that setUp writes into
 * the app's files directory: a CSS file, an EPUB file and an empty subfolder. Each test builds the
 * picker's launch intent through its createIntent factory and starts the activity. It then drains
 * the main looper so the listing is filled, opens an entry through the adapter, and reads the
 * result code and result intent that the activity's shadow recorded.
 */
package com.ixrovel.android.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixrovel.android.InlineWorkRule;
import com.ixrovel.android.explorer.model.ExplorerDocumentEntry;
import com.ixrovel.android.explorer.model.ExplorerEntry;
import com.ixrovel.android.library.BookariApplication;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pickers on files the test makes: a file picked by its extension, a folder picked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class PickerTest {

    @Rule
    public final InlineWorkRule inlineWork = new InlineWorkRule();
    private File folder;

    @Before
    public void setUp() throws Exception {
        folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picks");
        // Commons IO creates the missing "picks" folder on the first write, so no mkdirs is needed
        // for the two files.
        FileUtils.writeStringToFile(new File(folder, "style.css"), "p {}", "UTF-8");
        FileUtils.writeStringToFile(new File(folder, "course.epub"), "epub", "UTF-8");
        // The empty subfolder shows that folders stay listed under an extension filter, and it is
        // the folder that the folder test selects.
        new File(folder, "inner").mkdirs();
    }

    @Test
    public void fileIsPickedByItsExtension() {
        Intent intent = FilePickerActivity.createIntent(RuntimeEnvironment.getApplication(), folder.getAbsolutePath(), null, "css", "CSS");
        FilePickerActivity activity = Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
        // Draining the main looper runs the tasks posted there, so any listing done on the main
        // thread has finished before the adapter is read.
        shadowOf(Looper.getMainLooper()).idle();
        FilePickerFragment fragment = (FilePickerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        List<String> names = new ArrayList<>();
        // getItems hands back plain Objects; each one is cast to ExplorerEntry to read its name.
        for (Object entry : fragment.adapter.getItems()) {
            names.add(((ExplorerEntry) entry).getName());
        }
        assertTrue(names.contains("style.css"));
        assertTrue(names.contains("inner"));
        // With the filter "css", style.css and the folder are kept while course.epub is left out,
        // so folders are exempt from the filter.
        assertFalse(names.contains("course.epub"));

        // Opening a document entry ends the file picker: RESULT_OK, the file's absolute path under
        // the SELECTED_FILE extra, and the activity finishing.
        fragment.adapter.openItem(new ExplorerDocumentEntry(new File(folder, "style.css")));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(new File(folder, "style.css").getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("SELECTED_FILE"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void folderIsPicked() throws Exception {
        Intent intent = FolderPickerActivity.createIntent(RuntimeEnvironment.getApplication(), folder.getAbsolutePath(), null, "books", true);
        FolderPickerActivity activity = Robolectric.buildActivity(FolderPickerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the folder entry moves the picker into "inner"; the select button then returns
        // the folder being shown.
        activity.adapter.openItem(new ExplorerDocumentEntry(new File(folder, "inner")));
        activity.findViewById(R.id.select).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Here the expected path is canonical, not absolute as in the file test, so the returned
        // folder path has symlinks and dot segments resolved.
        assertEquals(new File(folder, "inner").getCanonicalPath(), shadowOf(activity).getResultIntent().getStringExtra("folder"));
    }
}
