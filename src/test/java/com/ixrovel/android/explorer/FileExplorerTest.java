package com.ixrovel.android.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The file explorer on files the test makes: the book files and folders listed, a folder opened
 * and left again; only files are selectable.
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
        FileUtils.writeStringToFile(new File(root, "course.epub"), "epub", "UTF-8");
        FileUtils.writeStringToFile(new File(root, "readme.txt"), "text", "UTF-8");
        FileUtils.writeStringToFile(new File(root, "Books/inner.epub"), "epub", "UTF-8");
    }

    private static List<String> names(FileExplorerAdapter adapter) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (Object entry : adapter.getItems()) {
            names.add(((ExplorerEntry) entry).getName());
        }
        return names;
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
        assertFalse(adapter.isSelectable(new ExplorerDocumentEntry(new File(root, "Books"))));

        adapter.openItem(new ExplorerDocumentEntry(new File(root, "Books")));
        assertEquals(Arrays.asList("..", "inner.epub"), names(adapter));
        assertTrue(activity.getExplorerFragment().navigateUp());
        assertTrue(names(adapter).contains("course.epub"));
    }
}
