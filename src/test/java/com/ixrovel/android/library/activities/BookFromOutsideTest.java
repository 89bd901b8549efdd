package com.ixrovel.android.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.InlineWorkRule;
import com.ixrovel.android.LocalBookManager;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.reader.activities.OpenReaderActivity;
import com.ixrovel.android.reader.activities.ReaderActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Books that come from outside the library: a file another app asks to view (this single-book
 * edition opens its course book), and an update of the course book from a file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class BookFromOutsideTest {

    @Rule
    public final InlineWorkRule inlineWork = new InlineWorkRule();

    private BookariApplication app;

    @Before
    public void startTheAppData() {
        // The library screen starts the application's data; the course book is imported as at start.
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        app = (BookariApplication) library.getApplication();
        LocalBookManager.getInstance().openSingleBook();
    }

    /** The course book with one more entry: another EPUB file (another md5). */
    private File newEdition(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (InputStream in = app.getAssets().open("3247_9782700562491.epub");
             ZipInputStream source = new ZipInputStream(in);
             ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (ZipEntry entry = source.getNextEntry(); entry != null; entry = source.getNextEntry()) {
                zip.putNextEntry(new ZipEntry(entry.getName()));
                org.apache.commons.io.IOUtils.copy(source, zip);
            }
            zip.putNextEntry(new ZipEntry("OEBPS/edition.txt"));
            zip.write(name.getBytes("UTF-8"));
        }
        return file;
    }

    @Test
    public void aBookViewedFromAnotherAppOpensTheCourseBook() throws Exception {
        File other = newEdition("other.epub");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(other), "application/epub+zip");
        // The screen the system picks for it, by the manifest.
        ActivityInfo target = app.getPackageManager().resolveActivity(view, 0).activityInfo;
        view.setClassName(target.packageName, target.name);

        OpenReaderActivity opener = Robolectric.buildActivity(OpenReaderActivity.class, view).setup().get();

        Intent reader = shadowOf(opener).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(Uri.parse("book://" + LocalBookManager.getInstance().bookInfos.getId()), reader.getData());
        assertTrue(opener.isFinishing());
    }

    @Test
    public void updatesTheBookFromTheFileGivenThenOpensIt() throws Exception {
        File update = newEdition("course-v2.epub");
        Intent intent = UpdateBookActivity.createIntent(app, Uri.fromFile(update));
        UpdateBookActivity activity = Robolectric.buildActivity(UpdateBookActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        BookInfos updated = app.getReaderStore().findByPath(update.getAbsolutePath());
        assertEquals(Uri.parse("book://" + updated.getId()), reader.getData());
        assertTrue(activity.isFinishing());
    }
}
