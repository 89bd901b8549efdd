/*
 * Drives the reader activity opened on book 1 under Robolectric and checks the display controls:
 * the font size buttons, the theme dialog with its link to the CSS editor, colours edited in that
 * editor, the orientation dialog and the drawer's purchase and update items. Each test starts from
 * a loaded book, because setup waits on the presenter's work and the main looper before reading
 * the view. settle follows every action that hands work to the presenter, dialogs are read back as
 * the latest one Robolectric saw, and the presenter is closed after each test.
 */
package com.ixrovel.android.reader.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.preference.Preference;
import android.view.View;
import android.widget.TextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.InlineWorkRule;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.EditCssActivity;
import com.ixrovel.android.library.util.CssPreferenceManager;
import com.ixrovel.android.reader.activities.ReaderActivity;
import com.ixrovel.android.reader.presenters.ReaderPresenter;
import com.ixrovel.android.reader.views.readium.ReadiumReaderView;
import com.ixrovel.android.utils.DisplayUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.drm.lcp.status.StatusInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The reader's display on the course book: font size, CSS themes, the orientation lock and the
 * drawer's items with their guards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class ReaderDisplayTest {

    @Rule
    public final InlineWorkRule inlineWork = new InlineWorkRule();

    private ReaderActivity activity;
    private ReaderPresenter presenter;
    /**
     * Cast to BaseReaderView so the tests can read its fields bookReady, prefs and readerHost.
     */
    private BaseReaderView view;

    @Before
    public void openCourseBook() throws InterruptedException {
        activity = Robolectric.buildActivity(ReaderActivity.class, new Intent().setData(Uri.parse("book://1")))
                .setup().get();
        presenter = activity.getPresenter();
        settle();
        view = (BaseReaderView) presenter.getReaderView();
        // Every test relies on the book being loaded before it acts.
        assertTrue(view.bookReady);
    }

    @After
    public void resetSchedulers() {
        // Null when setup failed before the presenter was read, in which case closing is skipped.
        if (presenter != null) {
            presenter.close();
        }
    }

    /**
     * Queues a marker task and waits up to ten seconds for it to run, failing the test if it never
     * does, then drains the main looper; the loop repeats once because work on either side can
     * post more.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            CountDownLatch done = new CountDownLatch(1);
            presenter.startTask("settle", done::countDown);
            assertTrue(done.await(10, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void fontButtonsResizeTheTextAndTheChosenThemeIsSavedAndEditable() throws InterruptedException {
        // Two larger steps then one smaller: from size s the expected sizes are s + 2 and then s +
        // 1, so each press moves the size by one.
        int fontSize = presenter.getBookReader().getFontSize();
        view.onViewAction(R.id.bookreader_larger_font_btn_epub, null);
        settle();
        view.onViewAction(R.id.bookreader_larger_font_btn_epub, null);
        settle();
        assertEquals(fontSize + 2, presenter.getBookReader().getFontSize());
        view.onViewAction(R.id.bookreader_smaller_font_btn, null);
        settle();
        assertEquals(fontSize + 1, presenter.getBookReader().getFontSize());
        // The size reaches the page, and no error is shown.
        assertEquals(fontSize + 1, ((ReadiumReaderView) view).getWebView().getSettings().getTextZoom());
        assertEquals(0, ShadowToast.shownToastCount());

        // onViewAction returns true when it handles the action; here it opens the theme dialog
        // that latestDialog then reads.
        assertTrue(view.onViewAction(R.id.toolbar_theme, null));
        AlertDialog dialog = latestDialog();
        ListView list = dialog.getListView();
        ListAdapter themes = list.getAdapter();
        // Clicks the row whose adapter item is the theme name night; if no row matches, nothing is
        // picked and the later checks fail.
        for (int i = 0; i < themes.getCount(); i++) {
            if ("night".equals(themes.getItem(i))) {
                themes.getView(i, null, list).performClick();
            }
        }
        // The positive button applies the picked theme, and settle lets it be saved to the app
        // preferences.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("night", BookariApplication.getInstance().getAppPreferences().getString("cssTheme", null));
        assertTrue(CssPreferenceManager.isNightTheme());

        // The theme's Edit button opens the CSS editor on it.
        view.onViewAction(R.id.toolbar_theme, null);
        // The neutral button is the Edit button; the intent it starts is taken from the shadow
        // activity, not launched.
        latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditCssActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("night", editor.getStringExtra("cssName"));
    }

    /** The colours a theme is given in the CSS editor show in the theme list and in the theme applied. */
    @Test
    public void themeColoursEditedShowInTheListAndTheThemeApplied() throws InterruptedException {
        view.onViewAction(R.id.toolbar_theme, null);
        pickTheme(latestDialog(), "default");
        latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The editor is built from the intent the Edit button started, so it opens on the default
        // theme.
        EditCssActivity editor = Robolectric.buildActivity(EditCssActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Preference textColor = editor.findPreference("css_default_textColor");
        // Clicking the text colour preference opens the colour picker, which becomes the latest
        // dialog.
        textColor.getOnPreferenceClickListener().onPreferenceClick(textColor);
        int green = activity.getColor(R.color.highlightColorGreen);
        // The swatch is found by a tag equal to its colour value.
        latestDialog().getWindow().getDecorView().findViewWithTag(green).performClick();

        view.onViewAction(R.id.toolbar_theme, null);
        AlertDialog dialog = latestDialog();
        TextView preview = themeRow(dialog, "default").findViewById(R.id.textview_widget);
        // The preview shows the colour with full alpha: OR with 0xFF000000 sets the top byte, so a
        // colour stored without alpha still compares equal.
        assertEquals(green | 0xFF000000, preview.getCurrentTextColor());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The applied theme keeps the colour exactly as stored, with no alpha forced.
        assertEquals(green, (int) presenter.getThemePresenter().getCurrentTheme().getTextColor());
    }

    /**
     * Builds a new row view from the adapter for the named theme, or returns null when none
     * matches, in which case pickTheme throws a NullPointerException.
     */
    private static View themeRow(AlertDialog dialog, String theme) {
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (theme.equals(list.getAdapter().getItem(i))) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    private static void pickTheme(AlertDialog dialog, String theme) {
        themeRow(dialog, theme).performClick();
    }

    @Test
    public void orientationChosenInTheDialogIsLockedAndKept() {
        assertTrue(view.onViewAction(R.id.screen_orientation_epub, null));
        AlertDialog dialog = latestDialog();
        // Item 2 of the orientation list is expected to lock landscape, and the preference stores
        // that index as the string 2.
        shadowOf(dialog.getListView()).performItemClick(2);

        assertEquals(DisplayUtils.getLandscapeOrientation(), activity.getRequestedOrientation());
        assertEquals("2", view.prefs.getString("readerOrientation", null));
    }

    @Test
    public void drawerOffersTheFullVersionAndAnUpdateOnlyWhenThereIsOne() throws InterruptedException {
        View buy = activity.findViewById(R.id.buy_full_version_item);
        View update = activity.findViewById(R.id.update_version_item);
        // A freshly opened course book shows the buy item and hides the update and deactivate
        // items.
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertEquals(View.GONE, update.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.deactivate_item).getVisibility());

        buy.performClick();
        // Only checks that some activity was started; its target is not examined.
        Intent purchase = shadowOf(activity).getNextStartedActivity();
        assertNotNull(purchase);

        // A book bought from a store offers no full version; a status document linking to a new
        // publication offers the update.
        BookInfos book = presenter.bookInfos;
        // A store URL on the book and a status whose link points to another publication are the
        // two conditions that swap which item shows.
        book.downloadFromBookstoreUrl = "https://store.example/book";
        presenter.versionChecker.status = new StatusInfo("ready", "https://store.example/book/2");
        // The recompute is called directly, and the main looper is drained for any view changes it
        // posts.
        view.readerHost.updateItemsVisibility(book);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, buy.getVisibility());
        assertEquals(View.VISIBLE, update.getVisibility());
    }
}
