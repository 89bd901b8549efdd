/*
 * Opens a hand-written two-page PDF in the reader with native graphics, so bitmaps hold real
 * pixels. It checks engine choice, rendering, pinch zoom and drag, the zoom limits, the fit chosen
 * in the toolbar, and cropping. openPdf swaps the global ReaderConfig in EulaHolder for
 * EngineChoiceConfig, stores a book record with PDFium as its engine, opens it and waits until the
 * PageRenderPresenter is ready; close restores the config. drawScreen's settle rounds let the
 * presenter render the pages the view asked for. Each test measures where the blue square lands on
 * the page bitmap or on screen, and touches are synthetic MotionEvents fed straight to the views.
 */
package com.ixrovel.android.reader.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import app.popup.BalloonPopupMenu;

import com.hw.cookie.ebookreader.model.displayoptions.FitMode;
import com.ixrovel.android.InlineWorkRule;
import com.ixrovel.android.library.view.Toolbar;
import android.net.Uri;
import android.os.Looper;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.EulaHolder;
import com.ixrovel.ReaderConfig;
import com.ixrovel.android.FeatureFlags;
import com.ixrovel.android.LocalBookManager;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.explorer.FileExplorerActivityMultiSources;
import com.ixrovel.android.library.services.readerengines.AndroidReaderEngineProvider;
import com.ixrovel.android.prefs.ReaderPreferenceManager;
import com.ixrovel.android.reader.activities.ReaderActivity;
import com.ixrovel.android.reader.presenters.async.PageRenderPresenter;
import com.ixrovel.android.reader.views.BaseReaderView;
import com.ixrovel.android.reader.views.CropView;
import com.ixrovel.android.reader.views.zoomable.HorizontalScrollStrategy;
import com.ixrovel.android.reader.views.zoomable.ScrollStrategy;
import com.ixrovel.android.reader.views.zoomable.ZoomablePageView;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.library.services.readerengines.ReaderSDK;
import com.ixrovel.pages.PageModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A PDF of two pages (a blue square low on the first) opened in the reader as the app opens its
 * book, in an edition where the reader engine may be chosen and the book is set to PDFium.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfReaderTest {

    @Rule
    public final InlineWorkRule inlineWork = new InlineWorkRule();

    /**
     * Cast to PageRenderPresenter, the type this book's reader gets. It exposes ready, the page
     * models and the crop presenter.
     */
    private PageRenderPresenter presenter;
    /**
     * The config that was in EulaHolder before the test, put back in close.
     */
    private ReaderConfig config;
    /**
     * The zoomable view that shows the pages; every gesture and screen capture goes to it.
     */
    private ZoomablePageView pageView;

    /** Two pages: 200x300 points with a blue square at (20,20)-(80,80) from the bottom left, then 300x200 empty. */
    private static File writePdf(File file) throws Exception {
        // PDF content operators: set the fill colour to blue, add a 60-point square at (20, 20),
        // then fill it.
        String square = "0 0 1 rg 20 20 60 60 re f\n";
        // Catalog, a page tree with two kids, page 1 (200×300, with the square's stream), the
        // stream itself, and page 2 (300×200, no content). The stream's Length is taken from the
        // ASCII string, where characters equal bytes.
        String pdf = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
                + "2 0 obj<</Type/Pages/Kids[3 0 R 5 0 R]/Count 2>>endobj\n"
                + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 300]/Contents 4 0 R>>endobj\n"
                + "4 0 obj<</Length " + square.length() + ">>stream\n" + square + "endstream endobj\n"
                + "5 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 300 200]>>endobj\n"
                + "trailer<</Root 1 0 R>>\n%%EOF\n";
        Files.write(file.toPath(), pdf.getBytes(StandardCharsets.US_ASCII));
        return file;
    }

    @Before
    public void openPdf() throws Exception {
        // The global config is saved first, so close can restore it whatever a test does to it.
        config = EulaHolder.eulaPresenter;
        // Keeps this build's flags but allows choosing the reader engine, which the book's PDFium
        // setting relies on.
        EulaHolder.eulaPresenter = new EngineChoiceConfig();
        // The library's data is loaded by the first screen started (here the file explorer).
        Robolectric.buildActivity(FileExplorerActivityMultiSources.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        BookariApplication app = BookariApplication.getInstance();
        // The library imports EPUB files only (no engine reads a PDF's details): the PDF's record is stored as is.
        BookInfos book = new BookInfos();
        // The record names the file, its PDF mime type and PDFium as its engine.
        book.setFilePath(writePdf(new File(app.getFilesDir(), "squares.pdf")).getAbsolutePath());
        book.setMimeType("application/pdf");
        book.setTitle("Squares");
        book.setReaderSdk(ReaderSDK.PDFIUM);
        book = app.getReaderStore().save(book);
        LocalBookManager.init();
        // LocalBookManager's current book is set to the same record.
        LocalBookManager.getInstance().bookInfos = book;
        // Pages slide in the zoomable page view (no page curl).
        ReaderPreferenceManager.getInstance().sharedPreferences.edit().putBoolean("readerAnimations", false).commit();

        // The reader opens the saved book by its id.
        ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class, new Intent().setData(Uri.parse("book://" + book.id))).setup().get();
        presenter = (PageRenderPresenter) activity.getPresenter();
        // Until the page view's size is known (its layout), the pages have no size.
        for (int i = 0; i < 20 && !presenter.ready; i++) {
            settle();
        }
        assertTrue(presenter.bookLoaded && presenter.ready);
        // The page view is read only once the presenter is ready.
        pageView = (ZoomablePageView) presenter.getReaderView().getPageView();
    }

    @After
    public void close() {
        // presenter is null if setup failed before it was read.
        if (presenter != null) {
            presenter.close();
        }
        EulaHolder.eulaPresenter = config;
    }

    /**
     * Each call runs three rounds of posting a marker task, waiting up to ten seconds and idling
     * the main looper. Work queued by one round is done by the next.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            presenter.startTask("settle", done::countDown);
            assertTrue(done.await(10, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void engineOfAPdfFollowsTheEditionsChoice() {
        AndroidReaderEngineProvider engines = AndroidReaderEngineProvider.getInstance();
        // With choice allowed, the engine stored on the book is the one used.
        assertEquals(ReaderSDK.PDFIUM, engines.findSdk(presenter.bookInfos));
        // This build lets nobody choose: the chooser's pick (Adobe's SDK, on by default) is not
        // taken, and by its format alone a PDF gets no engine.
        EulaHolder.eulaPresenter = config;
        assertEquals(ReaderSDK.UNKNOWN, engines.findSdk(presenter.bookInfos));
    }

    /** Draws the page view as the screen would; the pages it asks for are rendered on the task queue. */
    private Bitmap drawScreen() throws InterruptedException {
        // An ARGB bitmap the size of the page view.
        Bitmap screen = Bitmap.createBitmap(pageView.getWidth(), pageView.getHeight(), Bitmap.Config.ARGB_8888);
        // The first draw makes the view ask for its pages and settle lets them render. The second
        // draw puts the rendered pages on the bitmap.
        pageView.draw(new Canvas(screen));
        settle();
        pageView.draw(new Canvas(screen));
        return screen;
    }

    private static boolean isBlue(int color) {
        // Thresholds rather than exact pure blue, so a blue pixel changed slightly by scaling or
        // blending still counts.
        return Color.blue(color) > 200 && Color.red(color) < 60 && Color.green(color) < 60;
    }

    @Test
    public void pagesOfThePdfAreRenderedByThePdfEngine() throws InterruptedException {
        // The book is read by PDFium and has the file's two pages.
        assertEquals(ReaderSDK.PDFIUM, presenter.getBookReader().getReaderSdk());
        assertEquals(2, presenter.getBookReader().getTotalPages());
        Bitmap screen = drawScreen();
        // Page model 0 holds the rendered bitmap of the first page.
        PageModel first = presenter.getPageModel(0);
        assertNotNull(first);
        // The square spans 20 to 80 of 200 points across (0.1 to 0.4 of the width). Counted from
        // the top of the 300-point page, it spans 220 to 280 (0.73 to 0.93 of the height). So the
        // point (0.25, 0.833) is inside it and (0.75, 0.25) is empty page.
        Bitmap page = first.bitmap;
        // The square: a quarter in from the left, five sixths down; the top right stays white.
        assertTrue(isBlue(page.getPixel(page.getWidth() / 4, page.getHeight() * 5 / 6)));
        assertEquals(Color.WHITE, page.getPixel(page.getWidth() * 3 / 4, page.getHeight() / 4));
        // Some blue reached the screen; an area with no blue has negative width.
        assertTrue(blueArea(screen).width() > 0);
    }

    /** The part of the screen where the square shows (every other pixel looked at). */
    private static Rect blueArea(Bitmap screen) {
        // Starts inverted, with left at the full width and right at 0, so found pixels set its
        // sides. If no pixel is blue, width() stays negative.
        Rect area = new Rect(screen.getWidth(), screen.getHeight(), 0, 0);
        for (int x = 0; x < screen.getWidth(); x += 2) {
            for (int y = 0; y < screen.getHeight(); y += 2) {
                if (isBlue(screen.getPixel(x, y))) {
                    // Rect.union(x, y) widens the area to take in the point.
                    area.union(x, y);
                }
            }
        }
        return area;
    }

    /**
     * Event time, advanced 20 ms by every touch so events arrive in order.
     */
    private long time = 1000;

    /** A touch of fingers at xs (all at height y), as the screen gives it. */
    private MotionEvent touch(int action, float y, float... xs) {
        // One pointer per x, with ids equal to the index, all fingers at full pressure and size.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        time += 20;
        // All events share down time 1000. The arguments after the coordinates are: no meta or
        // button state, precision 1, device 0, no edge flags, a touchscreen source and no flags.
        return MotionEvent.obtain(1000, time, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** Two fingers on the middle of the page move from one distance apart to another. */
    private void pinch(float fromSpan, float toSpan) {
        // Around the view's centre.
        float cx = pageView.getWidth() / 2f;
        float cy = pageView.getHeight() / 2f;
        pageView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, cy, cx - fromSpan / 2));
        // POINTER_DOWN with index 1 in the action's pointer bits: the second finger goes down
        // while the first stays.
        pageView.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cy, cx - fromSpan / 2, cx + fromSpan / 2));
        for (int step = 1; step <= 10; step++) {
            // Ten equal steps; from 180 to 300, step 5 gives a span of 240.
            float span = fromSpan + (toSpan - fromSpan) * step / 10;
            pageView.onTouchEvent(touch(MotionEvent.ACTION_MOVE, cy, cx - span / 2, cx + span / 2));
        }
        // The second finger lifts first, then the last one.
        pageView.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cy, cx - toSpan / 2, cx + toSpan / 2));
        pageView.onTouchEvent(touch(MotionEvent.ACTION_UP, cy, cx - toSpan / 2));
        // Idling the looper runs what the gesture posted before the scale is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One finger drags the page by dx, dy. */
    private void drag(float dx, float dy) {
        // Starts at the centre; touch takes y before the xs.
        float x = pageView.getWidth() / 2f;
        float y = pageView.getHeight() / 2f;
        pageView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, y, x));
        for (int step = 1; step <= 5; step++) {
            // Five equal steps to the full offset.
            pageView.onTouchEvent(touch(MotionEvent.ACTION_MOVE, y + dy * step / 5, x + dx * step / 5));
        }
        pageView.onTouchEvent(touch(MotionEvent.ACTION_UP, y + dy, x + dx));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private float zoom() {
        // The scroll strategy is private; its scale for the current page is the zoom.
        ScrollStrategy strategy = ReflectionHelpers.getField(pageView, "scrollStrategy");
        return strategy.getPageScale(pageView.getCurrentPageIndex());
    }

    @Test
    public void pinchZoomsThePageAndADragPansIt() throws InterruptedException {
        Rect before = blueArea(drawScreen());
        float start = zoom();
        // Spreading the fingers from 180 to 300 pixels is a ratio of about 1.67. The check asks
        // only for more than 1.3 times.
        pinch(180, 300);
        Rect zoomed = blueArea(drawScreen());
        assertTrue(zoom() > start * 1.3f);
        // The square on screen grows with the zoom.
        assertTrue(zoomed.width() > before.width());
        // A drag 60 pixels right and 80 up.
        drag(60, -80);
        Rect panned = blueArea(drawScreen());
        // The square follows the finger: right and up.
        assertEquals(60, panned.right - zoomed.right, 15);
        // The top moves up by more than 60 of the 80 pixels dragged.
        assertTrue(panned.top < zoomed.top - 60);
    }

    @Test
    public void zoomStaysBetweenOneAndTenTimes() throws InterruptedException {
        drawScreen();
        float start = zoom();
        // Pinching in from the starting scale leaves it unchanged: the starting scale is the
        // floor.
        pinch(300, 180);
        assertEquals(start, zoom(), 0.001f);
        // Ten pinches of about 1.67 each would go far past ten times, yet the scale stops at ten
        // times the start.
        for (int i = 0; i < 10; i++) {
            pinch(180, 300);
        }
        assertEquals(10f, zoom() / start, 0.01f);
    }

    /** The text view showing a text, under a view. */
    private static View findText(View root, String text) {
        // contentEquals compares against the TextView's CharSequence, whether it is a String or
        // styled text.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // Searches depth first and returns the first match; returns null when no view shows the
        // text.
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

    @Test
    public void fitChosenInTheToolbarIsKeptAndApplied() throws InterruptedException {
        BaseReaderView view = (BaseReaderView) presenter.getReaderView();
        // The fit button's action, given a new View as the popup's anchor.
        view.onViewAction(R.id.toolbar_fit, new View(view.getReaderChrome().getActivity()));
        // The fit popup and its menu are private and reached by reflection.
        Object fitPopup = ReflectionHelpers.getField(view, "fitPopup");
        BalloonPopupMenu menu = ReflectionHelpers.getField(fitPopup, "popup");
        ((View) findText(menu.getContentView(), "Vertical").getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The popup's own preferences hold the choice under readerFit.
        SharedPreferences preferences = ReflectionHelpers.getField(fitPopup, "preferences");
        assertEquals("Vertical", preferences.getString("readerFit", null));
        // The presenter's display options take the same choice as FIT_VERTICAL.
        assertEquals(FitMode.FIT_VERTICAL, presenter.getSettings().displayOptions.fitMode);
        // Pages fitted to the height are side by side: they scroll across.
        assertTrue(ReflectionHelpers.getField(pageView, "scrollStrategy") instanceof HorizontalScrollStrategy);
    }

    /** Drags a crop edge from one point of the crop view to another (fractions of its size). */
    private void dragCropEdge(CropView crop, float fromX, float fromY, float toX, float toY) {
        // Fractions are turned into pixels of the crop view; touch takes y first.
        float w = crop.getWidth();
        float h = crop.getHeight();
        crop.onTouchEvent(touch(MotionEvent.ACTION_DOWN, fromY * h, fromX * w));
        crop.onTouchEvent(touch(MotionEvent.ACTION_MOVE, toY * h, toX * w));
        crop.onTouchEvent(touch(MotionEvent.ACTION_UP, toY * h, toX * w));
    }

    /** Opens the crop tool from the reader's toolbar, drags the left edge, then applies the crop. */
    private void cropLeftEdgeTo(float x) throws InterruptedException {
        BaseReaderView view = (BaseReaderView) presenter.getReaderView();
        // The crop button's action, passed no view.
        view.onViewAction(R.id.crop_btn, null);
        shadowOf(Looper.getMainLooper()).idle();
        CropView crop = (CropView) view.getReaderChrome().getActivity().findViewById(R.id.cropView);
        // The left margin is a fraction of the page. The touch starts 0.005 to its right, at
        // mid-height.
        float left = presenter.getCropPresenter().cropMargins.left;
        dragCropEdge(crop, left + 0.005f, 0.5f, x, 0.5f);
        Object controller = ReflectionHelpers.getField(view, "cropView");
        // The apply button sits on the crop controller's private toolbar.
        Toolbar toolbar = ReflectionHelpers.getField(controller, "toolbar");
        toolbar.getButton(R.id.apply).performClick();
        settle();
    }

    @Test
    public void croppedMarginsAreLeftOutOfThePage() throws InterruptedException {
        // Draws first, so the first page is rendered before cropping.
        drawScreen();
        cropLeftEdgeTo(0.25f);
        // The margin ends where the edge was dropped, within a hundredth.
        assertEquals(0.25f, presenter.getCropPresenter().cropMargins.left, 0.01f);
        assertTrue(presenter.isCropped());
        drawScreen();
        // With the left quarter removed, the square (0.1 to 0.4 of the width) runs from the left
        // edge to 0.15 of the remaining 0.75, a fifth of the cropped width. So pixel 1 at five
        // sixths down is blue.
        Bitmap page = presenter.getPageModel(0).bitmap;
        // The square, a tenth to two fifths across the page, now starts at the page's left edge;
        // the page fills the width, and its lower part, where the square is, is brought up.
        assertTrue(isBlue(page.getPixel(1, page.getHeight() * 5 / 6)));
        // Dragging 250 pixels up brings the lower part of the page, where the square is, into
        // view.
        drag(0, -250);
        // With every other pixel sampled, the square's left edge on screen is within 2 pixels of
        // the screen's edge.
        assertTrue(blueArea(drawScreen()).left <= 2);

        // An edge never crosses the opposite one: a tenth of the page stays.
        cropLeftEdgeTo(0.99f);
        assertEquals(0.9f, presenter.getCropPresenter().cropMargins.left, 0.001f);
    }

    /** This build's flags, but the reader engine of a book may be chosen. */
    private static final class EngineChoiceConfig implements ReaderConfig {
        /**
         * Every answer but one comes from this build's FeatureFlags.
         */
        private final FeatureFlags flags = new FeatureFlags();
        @Override public boolean hasCoreFeatures() { return flags.hasCoreFeatures(); }
        @Override public boolean hasLibraryFeatures() { return flags.hasLibraryFeatures(); }
        @Override public boolean isCloudEnabled() { return flags.isCloudEnabled(); }
        @Override public boolean isDemoMode() { return flags.isDemoMode(); }
        @Override public boolean isOfflineOnly() { return flags.isOfflineOnly(); }
        @Override public boolean isTrialExpired() { return flags.isTrialExpired(); }
        /**
         * The only change from the build's flags: the engine of a book may be chosen.
         */
        @Override public boolean isSdkChoiceAllowed() { return true; }
        @Override public boolean isReadiumEnabled() { return flags.isReadiumEnabled(); }
        @Override public boolean isEnabled() { return flags.isEnabled(); }
        @Override public boolean isPageOrderingEnabled() { return flags.isPageOrderingEnabled(); }
    }
}
