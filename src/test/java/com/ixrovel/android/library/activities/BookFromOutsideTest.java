/*
 * Exercises the ways the course book is opened or replaced from outside the library: VIEW intents
 * resolved through the manifest to OpenReaderActivity, the same path under a blocked licence, and
 * UpdateBookActivity given a file URI. Test EPUBs are made by copying every entry of the bundled
 * course asset into a new zip and appending one text entry that holds the file's name, so each
 * copy differs in its bytes. Results are read from Robolectric's record of started activities and
 * shown dialogs.
 */
package com.ixrovel.android.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.InlineWorkRule;
import com.ixrovel.android.LocalBookManager;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.license.LicenseState;
import com.ixrovel.android.reader.activities.OpenReaderActivity;
import com.ixrovel.android.reader.activities.ReaderActivity;
import com.ixrovel.assimil.de.en_uk.german.R;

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
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Books that come from outside the library: a file or book another app asks to view, the app
 * started cold (this single-book edition opens its course book; a blocked licence stops at its
 * dialog), and an update of the course book from a file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class BookFromOutsideTest {

    @Rule
    public final InlineWorkRule inlineWork = new InlineWorkRule();

    private BookariApplication app;

    @Before
    public void setUp() {
        app = (BookariApplication) RuntimeEnvironment.getApplication();
    }

    /** The library screen starts the application's data; the course book is imported as at start. */
    private void startTheAppData() {
        // Building the library screen runs the application's start-up data loading, and
        // openSingleBook then imports the course book as a start would.
        Robolectric.buildActivity(LibraryActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        LocalBookManager.getInstance().openSingleBook();
    }

    /** The course book with one more entry: another EPUB file (another md5). */
    private File newEdition(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        // The asset is read as a zip stream; each entry is re-added by name only, so compression
        // settings and timestamps come from ZipOutputStream's defaults.
        try (InputStream in = app.getAssets().open("3247_9782700562491.epub");
             ZipInputStream source = new ZipInputStream(in);
             ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (ZipEntry entry = source.getNextEntry(); entry != null; entry = source.getNextEntry()) {
                zip.putNextEntry(new ZipEntry(entry.getName()));
                // IOUtils.copy stops at the end of the current entry, because ZipInputStream
                // reports end of stream at each entry boundary.
                org.apache.commons.io.IOUtils.copy(source, zip);
            }
            // The extra entry's content is the name given, so two editions with different names
            // differ in content.
            zip.putNextEntry(new ZipEntry("OEBPS/edition.txt"));
            zip.write(name.getBytes("UTF-8"));
        }
        return file;
    }

    @Test
    public void booksViewedFromAnotherAppOpenTheCourseBook() throws Exception {
        // Cold: no screen of the app has started before another app's VIEW intents.
        Intent[] views = {new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(newEdition("other.epub")), "application/epub+zip"),
                new Intent(Intent.ACTION_VIEW, Uri.parse("book://1"))};
        for (Intent view : views) {
            // The screen the system picks for it, by the manifest.
            ActivityInfo target = app.getPackageManager().resolveActivity(view, 0).activityInfo;
            // resolveActivity matches the intent against the manifest's filters, and setting the
            // component copies the system's choice onto the intent.
            view.setClassName(target.packageName, target.name);

            // No screen of the app has been started before this one, so OpenReaderActivity has to
            // bring up the app's data itself.
            OpenReaderActivity opener = Robolectric.buildActivity(OpenReaderActivity.class, view).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            Intent reader = shadowOf(opener).getNextStartedActivity();
            assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
            // Both intents open LocalBookManager's loaded book: the reader's URI carries its id,
            // whatever file or id the incoming intent named.
            assertEquals(Uri.parse("book://" + LocalBookManager.getInstance().bookInfos.getId()), reader.getData());
            assertTrue(opener.isFinishing());
        }
    }

    @Test
    public void blockedLicenceStopsAViewFromAnotherAppAtTheLicenceDialog() {
        // The stored licence is blocked, and no OEM key is installed.
        app.licenseManager.createKeyFile();
        app.licenseManager.updateState(LicenseState.BLOCKED, "", false);
        // setClass targets OpenReaderActivity directly, without manifest resolution.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("book://1")).setClass(app, OpenReaderActivity.class);

        OpenReaderActivity opener = Robolectric.buildActivity(OpenReaderActivity.class, view).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.invalid_preinstalled_application, "German"),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The licence dialog stops the flow, and no reader is started.
        assertNull(shadowOf(opener).getNextStartedActivity());
    }

    @Test
    public void updatesTheBookFromTheFileGivenThenOpensIt() throws Exception {
        // The app's data is loaded first so that the course book exists to be updated.
        startTheAppData();
        File update = newEdition("course-v2.epub");
        Intent intent = UpdateBookActivity.createIntent(app, Uri.fromFile(update));
        UpdateBookActivity activity = Robolectric.buildActivity(UpdateBookActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        // The updated book is found in the store under the update file's absolute path, so the
        // update records the new file's path.
        BookInfos updated = app.getReaderStore().findByPath(update.getAbsolutePath());
        // The reader opens the updated book's own id, not the id from before the update.
        assertEquals(Uri.parse("book://" + updated.getId()), reader.getData());
        assertTrue(activity.isFinishing());
    }
}
