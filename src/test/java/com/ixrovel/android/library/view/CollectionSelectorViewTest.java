/*
 * Drives the library's filter panel as a user would. The collections row's create button opens a
 * dialog where a name is typed and confirmed. The edit button shows each collection's more button,
 * which opens a rename dialog, or a delete confirmation after that dialog's negative button. The
 * main looper is idled after each step so dialogs and store updates land. Results are read from
 * the book store's collection tree and from panel rows found through LibraryActivityTest.panelRow.
 */
package com.ixrovel.android.library.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.hw.cookie.document.metadata.CollectionInfo;
import com.hw.cookie.document.service.DocumentCallback;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.InlineWorkRule;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.LibraryActivity;
import com.ixrovel.android.library.activities.LibraryActivityTest;
import com.ixrovel.assimil.de.en_uk.german.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Collections of books created, renamed and deleted in the library's filter panel (the collection
 * editor's views).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class CollectionSelectorViewTest {

    @Rule
    public final InlineWorkRule inlineWork = new InlineWorkRule();

    /**
     * Collects display names in the order the collection tree returns them.
     */
    private static List<String> names(DocumentCallback<BookInfos> collections) {
        List<String> names = new ArrayList<>();
        for (CollectionInfo collection : collections.getCollectionTree()) {
            names.add(collection.getDisplayName());
        }
        return names;
    }

    /**
     * Idles first so the dialog posted by the last click is shown before ShadowDialog returns the
     * most recently shown one.
     */
    private static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idling after the click lets the dialog's action, and any dialog it opens, run before the
     * next step.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createsRenamesAndDeletesCollectionsInTheFilterPanel() {
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The book store is read as the collection callback whose tree the assertions check.
        DocumentCallback<BookInfos> collections = ((BookariApplication) library.getApplication()).getBookStore();
        String section = library.getString(R.string.collections_label);

        for (String name : new String[] {"Klassiker", "Moderne"}) {
            // The collections row is looked up again on each pass rather than kept from an earlier
            // lookup.
            LibraryActivityTest.panelRow(library, section).findViewById(R.id.collection_create).performClick();
            AlertDialog create = latestDialog();
            ((EditText) create.findViewById(R.id.new_collection_name)).setText(name);
            press(create, DialogInterface.BUTTON_POSITIVE);
        }
        // Here the tree lists the collections in creation order.
        assertEquals(Arrays.asList("Klassiker", "Moderne"), names(collections));

        // Edit shows each collection's edit button: one renamed, the other deleted.
        LibraryActivityTest.panelRow(library, section).findViewById(R.id.collection_edit).performClick();
        View klassiker = LibraryActivityTest.panelRow(library, "Klassiker").findViewById(R.id.more);
        // The more button must be visible once edit mode is on.
        assertEquals(View.VISIBLE, klassiker.getVisibility());
        klassiker.performClick();
        AlertDialog rename = latestDialog();
        ((EditText) rename.findViewById(R.id.name)).setText("Alte Klassiker");
        press(rename, DialogInterface.BUTTON_POSITIVE);
        LibraryActivityTest.panelRow(library, "Moderne").findViewById(R.id.more).performClick();
        // On Moderne, the negative button of the first dialog opens a confirmation, and its
        // positive button deletes the collection.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);

        assertEquals(Arrays.asList("Alte Klassiker"), names(collections));
        // panelRow returns null when no row carries that label, which shows Moderne's row is gone.
        assertNull(LibraryActivityTest.panelRow(library, "Moderne"));
        // The renamed collection's row is found under its new name and is shown.
        assertEquals(View.VISIBLE, LibraryActivityTest.panelRow(library, "Alte Klassiker").getVisibility());
    }
}
