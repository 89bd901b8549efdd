/*
 * Robolectric tests of highlights and notes in the reader. Each test opens book 1 in
 * ReaderActivity, creates highlights through the annotation presenter, then drives the popup, the
 * details editor or the annotations panel, and checks both the views and the stored annotations.
 * Work runs on the presenter's task queue, so settle() queues a marker task, waits for it, then
 * drains the main looper. A call that changes annotations must be followed by settle() before the
 * stored state or the lists are read. showHighlights, shownList and pickRowMenu reach the panel
 * and its rows, laying the list out by hand so that rows exist as child views.
 */
package com.ixrovel.android.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.AnnotationFactory;
import com.hw.cookie.ebookreader.model.Highlight;
import com.hw.cookie.notebook.model.ContentType;
import com.ixrovel.android.InlineWorkRule;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.AnnotationInfosActivity;
import com.ixrovel.android.library.model.ReaderAction;
import com.ixrovel.android.library.ui.adapters.NoteViewHolder;
import com.ixrovel.android.reader.activities.ReaderActivity;
import com.ixrovel.android.reader.dialogs.SelectionPopup;
import com.ixrovel.android.reader.presenters.ReaderPresenter;
import com.ixrovel.android.reader.views.BaseReaderView;
import com.ixrovel.android.reader.views.ReaderAnnotationsPanel;
import com.ixrovel.assimil.de.en_uk.german.R;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Highlights of the course book: a note written on one, the reader's panel that lists them, and the popup of one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class ReaderAnnotationsTest {

    @Rule
    public final InlineWorkRule inlineWork = new InlineWorkRule();

    /**
     * Kept so tests can pause and resume the activity and read the activities it started.
     */
    private ActivityController<ReaderActivity> controller;
    /**
     * The reader's presenter, through which tests reach the book reader, the annotation and
     * highlight presenters, and the app component.
     */
    private ReaderPresenter presenter;

    @Before
    public void openCourseBook() throws InterruptedException {
        // setup() takes the activity through creation, start and resume with book 1 as its data.
        controller = Robolectric.buildActivity(ReaderActivity.class, new Intent().setData(Uri.parse("book://1"))).setup();
        presenter = controller.get().getPresenter();
        // The book loads on the task queue, so bookLoaded is checked only after the queued work
        // has run.
        settle();
        assertTrue(presenter.bookLoaded);
    }

    @After
    public void closeBook() {
        // Runs after every test, a failing one included, so the presenter is closed each time.
        presenter.close();
    }

    /**
     * Queues a marker task and waits up to ten seconds for it to count the latch down; if it never
     * runs, the assertion fails the test. The main looper is then drained so anything the finished
     * work posted to the main thread has run.
     */
    private void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        presenter.startTask("settle", done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Makes a highlight spanning the whole current page, from its start position to its end
     * position, saves it, and waits for the save. The id is set by the save, so a null id would
     * mean nothing was stored.
     */
    private Highlight highlightPage(String text) throws InterruptedException {
        Highlight highlight = AnnotationFactory.createHighlight();
        highlight.location = presenter.getBookReader().getPageStartPosition();
        highlight.endLocation = presenter.getBookReader().getPageEndPosition();
        highlight.setText(text);
        // As the reader's selection makes it.
        highlight.color = 0xFFFF00;
        highlight.setReaderSdk(presenter.getBookReader().getReaderSdk());
        // Saved through the annotation presenter; its work is queued, which is why settle follows.
        presenter.getAnnotationPresenter().updateAnnotation(highlight);
        settle();
        assertNotNull(highlight.id);
        return highlight;
    }

    /** The note written on a highlight is kept with it, and a comment on it is counted. */
    @Test
    public void noteWrittenOnAHighlightIsKeptWithIt() throws InterruptedException {
        Highlight highlight = highlightPage("Wie geht es Ihnen?");
        // The text note button of the highlight's popup.
        presenter.getHighlightPresenter().createHighlight(highlight, ContentType.TEXT);
        // Robolectric records started activities instead of launching them, so the editor is built
        // by hand from that intent.
        Intent details = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(AnnotationInfosActivity.class.getName(), details.getComponent().getClassName());
        AnnotationInfosActivity editor = Robolectric.buildActivity(AnnotationInfosActivity.class, details).setup().get();
        ((EditText) editor.findViewById(R.id.annotation_text)).setText("formal: Sie");
        editor.findViewById(R.id.save_annotation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving finishes the editor once the main looper has run the posted work.
        assertTrue(editor.isFinishing());

        // The reader is paused and resumed, as when it returns from the editor, before the stored
        // annotation is read back by id.
        controller.pause().resume();
        settle();
        Annotation saved = presenter.getAppComponent().getAnnotationManager().findById(highlight.id);
        assertTrue(saved.isHighlight());
        // The text typed in the editor becomes the highlight's content, and its location is
        // unchanged.
        assertEquals("formal: Sie", saved.content);
        assertEquals(highlight.location, saved.location);

        // A comment added on the highlight's details is counted there.
        AnnotationInfosActivity details2 = Robolectric.buildActivity(AnnotationInfosActivity.class,
                new Intent(controller.get(), AnnotationInfosActivity.class).putExtra("ANNOTATION_ID", highlight.id)).setup().get();
        // Opened with the highlight's id in the "ANNOTATION_ID" extra; the comment count is shown
        // as text, starting at "0".
        TextView count = details2.findViewById(R.id.nb_comments);
        assertEquals("0", count.getText().toString());
        // add_comment reveals the comment form; submitting it raises the count to "1" and clears
        // the edit box for the next comment.
        details2.findViewById(R.id.add_comment).performClick();
        assertEquals(View.VISIBLE, details2.findViewById(R.id.comment_form).getVisibility());
        ((EditText) details2.findViewById(R.id.comment_edit)).setText("Und informell: du");
        details2.findViewById(R.id.submit_comment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", count.getText().toString());
        assertEquals("", ((EditText) details2.findViewById(R.id.comment_edit)).getText().toString());
    }

    /** The panel lists highlights and notes apart, and picking one goes to its page. */
    @Test
    public void panelListsTheHighlightsAndGoesToThem() throws InterruptedException {
        // Moves two chapters forward, settling after each move, so the highlight and the note land
        // on page 3 and the reader must later jump back there.
        presenter.nextChapter();
        settle();
        presenter.nextChapter();
        settle();
        highlightPage("Wo ist der Bahnhof?");
        // A note here is a highlight of zero length, its end equal to its start, with content. The
        // panel lists it under NOTE and the page highlight under HIGHLIGHT, so each tab has one
        // row.
        Highlight note = AnnotationFactory.createHighlight();
        note.location = presenter.getBookReader().getPageStartPosition();
        note.endLocation = note.location;
        note.setText("Bahnhof");
        note.content = "station";
        note.color = 0xFFFF00;
        note.setReaderSdk(presenter.getBookReader().getReaderSdk());
        // No settle here: the chapter moves that follow are each settled, so this save has run
        // before the panel is read.
        presenter.getAnnotationPresenter().updateAnnotation(note);
        presenter.previousChapter();
        settle();
        presenter.previousChapter();
        settle();
        // A delta of 0 requires exactly page 1, the page the book opened on.
        assertEquals(1.0, presenter.getBookReader().getCurrentPageNumber(), 0);

        ReaderAnnotationsPanel panel = showHighlights();
        assertEquals("HIGHLIGHT", panel.tabHost.getCurrentTabTag());
        RecyclerView highlights = shownList(panel);
        assertEquals(1, highlights.getAdapter().getItemCount());
        // A row's holder is found only because shownList has laid the list out.
        assertEquals("Wo ist der Bahnhof?", ((NoteViewHolder) highlights.findViewHolderForAdapterPosition(0)).highlightedText.getText().toString());
        panel.tabHost.setCurrentTabByTag("NOTE");
        RecyclerView notes = shownList(panel);
        assertEquals(1, notes.getAdapter().getItemCount());
        // The note has no title: its row shows none (not "null").
        assertEquals("", ((NoteViewHolder) notes.findViewHolderForAdapterPosition(0)).titleView.getText().toString());

        // Clicking the highlight's row jumps to its page. The jump is settled twice so that work
        // queued while the first settle ran also finishes before the page is read.
        panel.tabHost.setCurrentTabByTag("HIGHLIGHT");
        shownList(panel).getChildAt(0).performClick();
        settle();
        settle();
        // Page 3 is the page where both annotations were made.
        assertEquals(3.0, presenter.getBookReader().getCurrentPageNumber(), 0);

        // A note deleted leaves the list when it is shown again.
        Annotation listed = presenter.getAppComponent().getAnnotationManager().findById(note.id);
        // Deletes the stored copy returned by the manager, not the local object.
        presenter.getAnnotationPresenter().deleteAnnotation(listed);
        settle();
        // refresh reloads the panel's lists so that the deletion shows in the NOTE tab.
        panel.refresh();
        panel.tabHost.setCurrentTabByTag("NOTE");
        assertEquals(0, shownList(panel).getAdapter().getItemCount());
    }

    /** The panel's rows copy, share and delete their highlights (the row menu, the tab's toolbar). */
    @Test
    public void panelRowsCopyShareAndDeleteHighlights() throws InterruptedException {
        // Both are made on the same page; the Copy check shows the first made is row 0.
        Highlight first = highlightPage("Guten Morgen!");
        Highlight second = highlightPage("Gute Nacht!");
        ReaderAnnotationsPanel panel = showHighlights();
        RecyclerView list = shownList(panel);
        assertEquals(2, list.getAdapter().getItemCount());

        // Copy from the row's menu puts that highlight's text as the clipboard's first item.
        pickRowMenu(list.getChildAt(0), "Copy");
        ClipboardManager clipboard = (ClipboardManager) controller.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Guten Morgen!", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Rows ticked by a long press, then shared and deleted from the tab's toolbar.
        shownList(panel).getChildAt(1).performLongClick();
        // Share acts on the ticked row; the started intent is a chooser whose EXTRA_INTENT carries
        // the text.
        panel.tabHost.getCurrentView().findViewById(R.id.share).performClick();
        settle();
        Intent shared = shadowOf(controller.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("Gute Nacht!"));
        // A plain click on the ticked row unticks it, and the long press on row 0 ticks only the
        // first, so Delete, confirmed by the dialog's positive button, removes just one.
        shownList(panel).getChildAt(1).performClick();
        shownList(panel).getChildAt(0).performLongClick();
        panel.tabHost.getCurrentView().findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, shownList(panel).getAdapter().getItemCount());
        Annotation deleted = presenter.getAppComponent().getAnnotationManager().findById(first.id);
        // A deleted annotation may be gone or only marked deleted; both are accepted.
        assertTrue(deleted == null || deleted.isDeleted());
        assertNotNull(presenter.getAppComponent().getAnnotationManager().findById(second.id));
    }

    /** The tab's toolbar is offered while rows are ticked; its select-all ticks both, shared and deleted. */
    @Test
    public void panelToolbarActsOnTheTickedRows() throws Exception {
        Highlight first = highlightPage("Guten Morgen!");
        Highlight second = highlightPage("Gute Nacht!");
        ReaderAnnotationsPanel panel = showHighlights();
        // The current tab's view is fetched once and reused; its toolbar is taken as the parent of
        // the share button.
        View tab = panel.tabHost.getCurrentView();
        // Nothing ticked: the toolbar's select-all, Share and Delete are not shown.
        View toolbar = (View) tab.findViewById(R.id.share).getParent();
        // The toolbar stays hidden until some row is ticked.
        assertEquals(View.GONE, toolbar.getVisibility());
        shownList(panel).getChildAt(0).performLongClick();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // select-all ticks every row, so row 1, never long-pressed, is checked afterwards.
        tab.findViewById(R.id.select_all).performClick();
        assertTrue(((Checkable) shownList(panel).getChildAt(1)).isChecked());
        tab.findViewById(R.id.share).performClick();
        settle();
        // Both go as one page attached.
        Uri page = shadowOf(controller.get()).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        String shared = FileUtils.readFileToString(new File(page.getPath()), "UTF-8");
        // The file's contents are the failure message, so a failing check shows them.
        assertTrue(shared, shared.contains("Guten Morgen!") && shared.contains("Gute Nacht!"));
        tab.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, shownList(panel).getAdapter().getItemCount());
        for (Highlight highlight : new Highlight[] {first, second}) {
            Annotation deleted = presenter.getAppComponent().getAnnotationManager().findById(highlight.id);
            assertTrue(deleted == null || deleted.isDeleted());
        }
        // Once every ticked row is deleted, nothing is ticked and the toolbar hides again.
        assertEquals(View.GONE, toolbar.getVisibility());
    }

    /** A colour button of the highlight panel sets the colour of the highlights to come. */
    @Test
    public void highlightPanelColourButtonSetsTheColour() throws InterruptedException {
        BaseReaderView readerView = (BaseReaderView) presenter.getReaderView();
        // Opens the highlight panel; its colour buttons are then found on the activity.
        readerView.onViewAction(R.id.highlight_btn, null);
        controller.get().findViewById(R.id.highlight_color_green).performClick();
        settle();
        // The current colour is read from the highlight presenter after the click's work settles;
        // each button press replaces the previous colour.
        assertEquals(0xFF66BB6A, presenter.getHighlightPresenter().getCurrentColor());
        controller.get().findViewById(R.id.highlight_color_pink).performClick();
        settle();
        assertEquals(0xFFF06292, presenter.getHighlightPresenter().getCurrentColor());
    }

    /**
     * Opens the panel through the same action the reader's menu uses, then drains the looper so it
     * is shown.
     */
    private ReaderAnnotationsPanel showHighlights() {
        BaseReaderView readerView = (BaseReaderView) presenter.getReaderView();
        readerView.onReaderAction(ReaderAction.SHOW_HIGHLIGHTS);
        shadowOf(Looper.getMainLooper()).idle();
        // The panel is taken from the view's private field "annotationsPanel" by reflection, so
        // renaming that field breaks these tests.
        ReaderAnnotationsPanel panel = ReflectionHelpers.getField(readerView, "annotationsPanel");
        assertTrue(panel.isOpen());
        return panel;
    }

    /** The list of the panel's tab shown, laid out. */
    private static RecyclerView shownList(ReaderAnnotationsPanel panel) {
        // Measured and laid out at an exact 480 by 1600, which is room enough for the rows made
        // here; without this the RecyclerView has no child rows and getChildAt returns null.
        RecyclerView list = panel.tabHost.getCurrentView().findViewById(R.id.list_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /** Opens the row's menu (its more button) and picks the entry of that title. */
    private void pickRowMenu(View row, String title) throws InterruptedException {
        // The more button opens the menu in a window of its own; the last view the window manager
        // holds is taken as that menu.
        row.findViewById(R.id.more_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(controller.get().getSystemService(Context.WINDOW_SERVICE))).getViews();
        ListView menu = findList(windows.get(windows.size() - 1));
        // Every entry with that title is clicked; with no match nothing is clicked and the test
        // goes on. String.valueOf turns a null title into "null".
        for (int i = 0; i < menu.getCount(); i++) {
            if (title.equals(String.valueOf(((MenuItem) menu.getItemAtPosition(i)).getTitle()))) {
                // Clicks by position only: no view and id 0 are passed.
                menu.performItemClick(null, i, 0);
            }
        }
        settle();
    }

    /**
     * Depth-first search for the first ListView. The loop's condition stops at views that are not
     * groups, and null is returned when there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** The highlight's popup copies its text, shares it and deletes it. */
    @Test
    public void highlightPopupCopiesSharesAndDeletesIt() throws InterruptedException {
        Highlight highlight = highlightPage("Guten Morgen!");
        BaseReaderView readerView = (BaseReaderView) presenter.getReaderView();
        // Builds the popup directly on the reader view's private "selectionEditor" view, with the
        // reader's own presenters, instead of opening it through a selection.
        SelectionPopup popup = new SelectionPopup((View) ReflectionHelpers.getField(readerView, "selectionEditor"),
                presenter.getAnnotationPresenter(), presenter.getHighlightPresenter());
        // Binding makes the popup's buttons act on this highlight.
        popup.bindHighlight(highlight);

        popup.bottomLine.findViewById(R.id.copy).performClick();
        settle();
        ClipboardManager clipboard = (ClipboardManager) controller.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Guten Morgen!", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        popup.bottomLine.findViewById(R.id.share).performClick();
        settle();
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("Guten Morgen!"));

        // Delete is settled twice, as the jump in the panel test is, so that work queued during
        // the first settle also runs.
        popup.bottomLine.findViewById(R.id.delete).performClick();
        settle();
        settle();
        Annotation deleted = presenter.getAppComponent().getAnnotationManager().findById(highlight.id);
        assertTrue(deleted == null || deleted.isDeleted());
    }
}
