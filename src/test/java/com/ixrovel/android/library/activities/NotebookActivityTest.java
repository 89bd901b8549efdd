/*
 * Exercises NotebookActivity and AnnotationInfosActivity in Robolectric, against notes saved
 * straight into the application's AnnotationManager. openWithNotes starts the notebook and saves
 * one text note per title, with the content "about " plus that title, then reloads the list.
 * titles reads the adapter in order, and row lays out the RecyclerView so that a view holder
 * exists to click. Robolectric does not open the screens the notebook starts, so each test takes
 * the intent from getNextStartedActivity and builds the target activity from it. Confirmations go
 * through confirm, which presses the positive button of the latest AlertDialog.
 */
package com.ixrovel.android.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.internal.DebouncingOnClickListener;

import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.AnnotationFactory;
import com.hw.cookie.ebookreader.service.AnnotationManager;
import com.hw.cookie.notebook.model.ContentType;
import com.ixrovel.android.InlineWorkRule;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.assimil.de.en_uk.german.R;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The notebook on notes the test writes: listed, sorted and searched, a text note written or edited
 * through its details screen, notes deleted (the selection, a row's menu, the note's screen), and
 * exported as a page and shared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class NotebookActivityTest {

    @Rule
    public final InlineWorkRule inlineWork = new InlineWorkRule();

    /**
     * The flag is static, so a previous test that ended right after a click could leave it off for
     * this one.
     */
    @Before
    public void runBackgroundWorkInline() {
        // A tap of a row turns taps off until the main looper runs: on again.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    private static NotebookActivity openWithNotes(String... titles) {
        NotebookActivity notebook = Robolectric.buildActivity(NotebookActivity.class).setup().get();
        // Lets the start-up work posted by setup() finish before any note is saved.
        shadowOf(Looper.getMainLooper()).idle();
        AnnotationManager notes = ((BookariApplication) notebook.getApplication()).getAnnotationManager();
        for (String title : titles) {
            Annotation note = AnnotationFactory.create(ContentType.TEXT);
            note.setTitle(title);
            note.content = "about " + title;
            notes.save(note);
        }
        // The notes are saved behind the activity's back, so they reach the list only through this
        // reload. The idle that follows lets the reload's posted work run before anyone reads the
        // adapter.
        notebook.reloadDocuments(true);
        shadowOf(Looper.getMainLooper()).idle();
        return notebook;
    }

    /**
     * Returns titles in adapter order, so an assertion on the result checks the sort as well as
     * the contents. The leading idle flushes pending list updates first.
     */
    private static List<String> titles(NotebookActivity notebook) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < notebook.adapter.getItemCount(); i++) {
            titles.add(notebook.adapter.getItemAt(i).getTitle());
        }
        return titles;
    }

    @Test
    public void listsTheNotesByTitleAndSearchesThem() {
        // The notes are saved as Verben then Artikel but listed with Artikel first, so the default
        // order is by title, not by save order.
        NotebookActivity notebook = openWithNotes("Verben", "Artikel");
        List<String> expected = new ArrayList<>();
        expected.add("Artikel");
        expected.add("Verben");
        assertEquals(expected, titles(notebook));

        // The query "verb" matches "Verben" even though the case differs. search(null) clears the
        // filter and both notes come back.
        notebook.search("verb");
        assertEquals(1, titles(notebook).size());
        assertEquals("Verben", titles(notebook).get(0));
        notebook.search(null);
        assertEquals(2, titles(notebook).size());
    }

    @Test
    public void writesATextNote() {
        NotebookActivity notebook = openWithNotes();
        notebook.addTextAnnotation();
        // Robolectric records the started intent instead of opening the screen, so the editor is
        // built from that intent by hand.
        Intent details = shadowOf(notebook).getNextStartedActivity();
        AnnotationInfosActivity editor = Robolectric.buildActivity(AnnotationInfosActivity.class, details).setup().get();
        ((EditText) editor.findViewById(R.id.annotation_title)).setText("Dativ");
        ((EditText) editor.findViewById(R.id.annotation_text)).setText("mit dem Mann");
        editor.findViewById(R.id.save_annotation).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(editor.isFinishing());
        // Saving finishes the editor. The notebook then reloads, and the single saved note is read
        // back from the adapter.
        notebook.reloadDocuments(false);
        assertEquals(1, titles(notebook).size());
        Annotation saved = notebook.adapter.getItemAt(0);
        assertEquals("Dativ", saved.getTitle());
        assertEquals("mit dem Mann", saved.content);
    }

    /**
     * Presses the positive button of the most recent dialog, so call it right after the action
     * that opened the confirmation. The idle lets the posted deletion work complete.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deletesTheSelectedNotesFromTheSelectionMenu() {
        // Listed by title the notes are Artikel, Dativ, Verben. A long click on Artikel starts the
        // selection and a click on Dativ adds to it, so deleting leaves only Verben.
        NotebookActivity notebook = openWithNotes("Verben", "Artikel", "Dativ");
        row(notebook, 0).performLongClick();
        row(notebook, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The delete entry is looked up in the toolbar menu shown during selection, using the
        // string resource id as the item id.
        MenuItem delete = ((Toolbar) notebook.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(R.string.delete_label);
        notebook.onOptionsItemSelected(delete);
        confirm();

        assertEquals(Collections.singletonList("Verben"), titles(notebook));
    }

    @Test
    public void deletesANoteFromItsRowMenuAndAnotherFromItsScreen() {
        NotebookActivity notebook = openWithNotes("Verben", "Artikel");
        // Row 0 is Artikel. Its more button opens a popup, and the entries are matched by their
        // English title "Delete", so this relies on the default strings.
        row(notebook, 0).findViewById(R.id.more_btn).performClick();
        ListView entries = (ListView) shadowOf(notebook.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if ("Delete".equals(((MenuItem) entries.getAdapter().getItem(i)).getTitle().toString())) {
                entries.performItemClick(null, i, i);
            }
        }
        confirm();
        notebook.reloadDocuments(false);
        assertEquals(Collections.singletonList("Verben"), titles(notebook));

        // After the row-menu deletion only Verben is left. Tapping it opens its details screen,
        // and deleting there must empty the manager completely.
        row(notebook, 0).performClick();
        AnnotationInfosActivity screen = Robolectric.buildActivity(AnnotationInfosActivity.class, shadowOf(notebook).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.delete_document).performClick();
        confirm();
        assertTrue(screen.isFinishing());
        assertTrue(((BookariApplication) notebook.getApplication()).getAnnotationManager().getAnnotations().isEmpty());
    }

    /**
     * Robolectric lays nothing out by itself, so the list is measured and laid out at a fixed 1080
     * by 1920 pixels. Without this no view holders exist and findViewHolderForAdapterPosition
     * returns null.
     */
    private static View row(NotebookActivity notebook, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) notebook.findViewById(R.id.list_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void editsTheTextOfTheNoteTapped() {
        NotebookActivity notebook = openWithNotes("Verben");
        row(notebook, 0).performClick();
        Intent details = shadowOf(notebook).getNextStartedActivity();
        AnnotationInfosActivity editor = Robolectric.buildActivity(AnnotationInfosActivity.class, details).setup().get();
        EditText text = (EditText) editor.findViewById(R.id.annotation_text);
        // The editor opens filled with the note's existing text, the "about Verben" that
        // openWithNotes gave it.
        assertEquals("about Verben", text.getText().toString());
        text.setText("sein, haben, werden");
        editor.findViewById(R.id.save_annotation).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        notebook.reloadDocuments(false);
        assertEquals(1, titles(notebook).size());
        assertEquals("sein, haben, werden", notebook.adapter.getItemAt(0).content);
    }

    @Test
    public void sortsTheNotesByCreationDateNewestFirst() {
        NotebookActivity notebook = openWithNotes();
        AnnotationManager notes = ((BookariApplication) notebook.getApplication()).getAnnotationManager();
        String[] titles = {"Montag", "Dienstag", "Mittwoch"};
        for (int day = 0; day < titles.length; day++) {
            Annotation note = AnnotationFactory.create(ContentType.TEXT);
            note.setTitle(titles[day]);
            // Creation dates are one day apart (86400000 ms), with Montag oldest and Mittwoch
            // newest. This makes creation order differ from title order.
            note.setCreated(new Date(1700000000000L + day * 86400000L));
            notes.save(note);
        }
        notebook.reloadDocuments(true);

        // Newest first gives Mittwoch, Dienstag, Montag.
        shadowOf(notebook).clickMenuItem(R.string.by_creation_date);
        List<String> expected = new ArrayList<>();
        expected.add("Mittwoch");
        expected.add("Dienstag");
        expected.add("Montag");
        assertEquals(expected, titles(notebook));
        // By title the order is Dienstag, Mittwoch, Montag, so Dienstag leads again once the sort
        // is switched back.
        shadowOf(notebook).clickMenuItem(R.string.by_title);
        assertEquals("Dienstag", titles(notebook).get(0));
    }

    @Test
    public void exportsTheSelectedNotesAsAPageAndSharesThem() throws Exception {
        NotebookActivity notebook = openWithNotes("Verben", "Artikel");
        // Both notes are selected. The page check looks for one note's title and the other note's
        // content, which shows that both were exported.
        notebook.selectAll();
        shadowOf(notebook).clickMenuItem(R.id.export);
        Intent export = shadowOf(notebook).getNextStartedActivity();
        assertEquals(ExportWebViewActivity.class.getName(), export.getComponent().getClassName());
        ExportWebViewActivity page = Robolectric.buildActivity(ExportWebViewActivity.class, export).setup().get();
        // The page is read from the HTML last handed to the web view through loadDataWithBaseURL.
        String html = shadowOf(page.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Artikel") && html.contains("about Verben"));

        shadowOf(notebook).clickMenuItem(R.id.sharings);
        // The sharing action starts an intent that carries the actual send intent in EXTRA_INTENT.
        Intent send = shadowOf(notebook).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Several notes go as one page attached.
        Uri attached = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment's URI path is opened as a local file, so the check only works while the
        // URI points at a file on disk.
        String shared = FileUtils.readFileToString(new File(attached.getPath()), "UTF-8");
        assertTrue(shared, shared.contains("Artikel") && shared.contains("about Verben"));
    }
}
