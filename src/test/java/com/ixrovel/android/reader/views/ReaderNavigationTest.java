package com.ixrovel.android.reader.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hw.cookie.ebookreader.model.Annotation;
import com.ixrovel.android.GestureDirection;
import com.ixrovel.android.InlineWorkRule;
import com.ixrovel.android.PinchDirection;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.model.TapZone;
import com.ixrovel.android.reader.activities.ReaderActivity;
import com.ixrovel.android.reader.presenters.ReaderPresenter;
import com.ixrovel.android.reader.presenters.webview.epub3.Epub3Presenter;
import com.ixrovel.android.reader.views.readium.ReadiumReaderView;
import com.ixrovel.assimil.de.en_uk.german.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Moving through the course book (three pages) from the reader screen: tap zones, swipes, keys and
 * pinches as the reader preferences bind them, the seek bar, the pagination menu and the toolbars
 * a tap in the middle shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class ReaderNavigationTest {

    @Rule
    public final InlineWorkRule inlineWork = new InlineWorkRule();

    /**
     * Kept so a test can take the activity through destroy and then reopen the book.
     */
    private ActivityController<ReaderActivity> controller;
    private ReaderActivity activity;
    private ReaderPresenter presenter;
    private BaseReaderView view;

    @Before
    public void openCourseBook() throws InterruptedException {
        open(new Intent());
    }

    /**
     * Only the intent's data is set, so callers can add extras such as LOCATION before the book
     * opens.
     */
    private void open(Intent intent) throws InterruptedException {
        controller = Robolectric.buildActivity(ReaderActivity.class, intent.setData(Uri.parse("book://1"))).setup();
        activity = controller.get();
        presenter = activity.getPresenter();
        settle();
        view = (BaseReaderView) presenter.getReaderView();
        assertTrue(view.bookReady);
    }

    @After
    public void resetSchedulers() {
        if (presenter != null) {
            presenter.close();
        }
    }

    /** Lets the presenter's task queue, then the main thread, finish their work (twice: tasks post tasks). */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            CountDownLatch done = new CountDownLatch(1);
            presenter.startTask("settle", done::countDown);
            assertTrue(done.await(10, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private double page() {
        return presenter.getBookReader().getCurrentPageNumber();
    }

    /**
     * commit writes synchronously, so the binding is stored before the next action runs.
     */
    private void bind(String key, String action) {
        view.preferences.sharedPreferences.edit().putString(key, action).commit();
    }

    /**
     * The key counts as handled if either the down or the up event was consumed.
     */
    private boolean pressKey(int keyCode) {
        boolean down = activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        boolean up = activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        return down | up;
    }

    @Test
    public void tapZonesAndSwipesTurnPagesAsThePreferencesBindThem() throws InterruptedException {
        // onTap returns true when the zone's action ran; with the default bindings right moves
        // from page 1 to 2 and left moves back to 1.
        assertTrue(view.onTap(TapZone.RIGHT));
        settle();
        assertEquals(2.0, page(), 0);
        view.onTap(TapZone.LEFT);
        settle();
        assertEquals(1.0, page(), 0);

        // A left swipe moves forward one page.
        view.onSwipe(GestureDirection.LEFT);
        settle();
        assertEquals(2.0, page(), 0);

        // The user bound the right side to the previous page, and left the top zone unbound: it
        // takes the centre's action, which he bound to the next page.
        bind("readerZone.RIGHT", "PREVIOUS_PAGE");
        bind("readerZone.CENTER", "NEXT_PAGE");
        view.onTap(TapZone.RIGHT);
        settle();
        assertEquals(1.0, page(), 0);
        view.onTap(TapZone.TOP);
        settle();
        assertEquals(2.0, page(), 0);
    }

    @Test
    public void volumeKeysTurnPagesAndBoundKeysAndPinchesRunTheirActions() throws InterruptedException {
        // Volume down moves forward and volume up moves back.
        assertTrue(pressKey(KeyEvent.KEYCODE_VOLUME_DOWN));
        settle();
        assertEquals(2.0, page(), 0);
        assertTrue(pressKey(KeyEvent.KEYCODE_VOLUME_UP));
        settle();
        assertEquals(1.0, page(), 0);

        // A key without a binding is left to the system; once bound, it runs its action.
        pressKey(KeyEvent.KEYCODE_SPACE);
        settle();
        assertEquals(1.0, page(), 0);
        // Key bindings are stored under readerKey. followed by the numeric key code.
        bind("readerKey." + KeyEvent.KEYCODE_SPACE, "NEXT_PAGE");
        assertTrue(pressKey(KeyEvent.KEYCODE_SPACE));
        settle();
        assertEquals(2.0, page(), 0);

        int fontSize = presenter.getBookReader().getFontSize();
        // An outward pinch grows the font size by one step.
        view.onPinch(PinchDirection.OUT);
        settle();
        assertEquals(fontSize + 1, presenter.getBookReader().getFontSize());
    }

    @Test
    public void seekBarReleaseOpensThePageItPointsAt() throws InterruptedException {
        // The web view has loaded the first lesson: the slider spans the book's three pages.
        WebView web = ((ReadiumReaderView) view).getWebView();
        // The page load is simulated by calling the web view client's start and finish callbacks
        // directly.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://127.0.0.1/OEBPS/lesson1.xhtml", null);
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1/OEBPS/lesson1.xhtml");
        settle();
        SeekBar seekBar = activity.findViewById(R.id.seek);
        // The seek bar counts from zero, so three pages give a maximum of 2, while the label shows
        // page 1 of 3.
        assertEquals(2, seekBar.getMax());
        assertEquals("1/3", ((TextView) activity.findViewById(R.id.bookreader_pagenumber)).getText().toString());
        // Progress 1 is the second page; the jump itself is triggered by the release callback,
        // called here by hand.
        seekBar.setProgress(1);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        settle();
        // The page is sent to the second lesson.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/lesson2.xhtml"));
    }

    @Test
    public void paginationMenuSwitchesTheBookToScrolling() {
        View anchor = activity.findViewById(R.id.seek);
        // The seek bar serves as anchor for the pagination popup, which is read back as the app's
        // latest popup window.
        assertTrue(view.onViewAction(R.id.epub3_pagination, anchor));
        // The menu entry is found by its title text, and the click goes to its parent row.
        View item = findText(shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView(),
                activity.getString(Pagination.Vertical.title));
        ((View) item.getParent()).performClick();

        // The presenter is cast to Epub3Presenter to read its pagination field.
        assertEquals(Pagination.Vertical, ((Epub3Presenter) presenter).pagination);
    }

    @Test
    public void middleTapShowsTheToolbarsAndTheNextTapOnlyHidesThem() throws InterruptedException {
        int flags = activity.getWindow().getAttributes().flags;
        // The reader starts full screen with its toolbars hidden.
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        View bottomBar = activity.findViewById(R.id.toolbar_reader);
        assertFalse(view.readerHost.isToolbarShown());

        view.onTap(TapZone.CENTER);
        assertTrue(view.readerHost.isToolbarShown());
        assertEquals(View.VISIBLE, bottomBar.getVisibility());

        // While the toolbars are shown, a right tap only hides them, so the page stays at 1.
        view.onTap(TapZone.RIGHT);
        settle();
        assertFalse(view.readerHost.isToolbarShown());
        assertEquals(View.GONE, bottomBar.getVisibility());
        assertEquals(1.0, page(), 0);

        // Back hides the shown toolbars without leaving the book.
        view.onTap(TapZone.CENTER);
        assertTrue(pressKey(KeyEvent.KEYCODE_BACK));
        assertFalse(view.readerHost.isToolbarShown());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void readingPositionIsSavedOnLeavingAndTheBookReopensThere() throws InterruptedException {
        // The start position of page 1 is kept so the book can later be reopened there.
        String firstPage = presenter.getBookReader().getPageStartPosition();
        presenter.goToPage(3);
        settle();
        // Taking the activity through pause, stop and destroy is what saves the position.
        controller.pause().stop().destroy();
        Annotation saved = presenter.getAppComponent().getAnnotationManager()
                .getLastPosition(presenter.bookInfos, presenter.readerSdk);
        // The saved annotation's location must equal the start position of page 3.
        assertEquals(presenter.getBookReader().getPageStartPosition(), saved.location);

        // Reopening without a LOCATION extra restores page 3 from the saved position.
        open(new Intent());
        assertEquals(3.0, page(), 0);

        // A position the intent names (a link, a note) wins over the saved one.
        controller.pause().stop().destroy();
        open(new Intent().putExtra("LOCATION", firstPage));
        assertEquals(1.0, page(), 0);
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string; returns null
     * when none matches.
     */
    private static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
