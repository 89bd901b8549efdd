package com.ixrovel.android.reader.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.EulaHolder;
import com.ixrovel.ReaderConfig;
import com.ixrovel.android.FeatureFlags;
import com.ixrovel.android.LocalBookManager;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.explorer.FileExplorerActivityMultiSources;
import com.ixrovel.android.library.model.Book2;
import com.ixrovel.android.prefs.ReaderPreferenceManager;
import com.ixrovel.android.reader.activities.ReaderActivity;
import com.ixrovel.android.reader.presenters.async.PageRenderPresenter;
import com.ixrovel.android.reader.views.zoomable.ZoomablePageView;
import com.ixrovel.library.services.readerengines.ReaderSDK;
import com.ixrovel.pages.PageModel;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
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

    private PageRenderPresenter presenter;
    private ReaderConfig config;
    private ZoomablePageView pageView;

    /** Two pages: 200x300 points with a blue square at (20,20)-(80,80) from the bottom left, then 300x200 empty. */
    static File writePdf(File file) throws Exception {
        String square = "0 0 1 rg 20 20 60 60 re f\n";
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
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        Book2.instance = null;
        ReflectionHelpers.setStaticField(LocalBookManager.class, "instance", null);
        config = EulaHolder.eulaPresenter;
        EulaHolder.eulaPresenter = new EngineChoiceConfig();
        // The library's data is loaded by its first screen; the PDF is added as its file explorer adds one.
        Robolectric.buildActivity(FileExplorerActivityMultiSources.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        BookariApplication app = BookariApplication.getInstance();
        // The library imports EPUB files only (no engine reads a PDF's details): the PDF's record is stored as is.
        BookInfos book = new BookInfos();
        book.setFilePath(writePdf(new File(app.getFilesDir(), "squares.pdf")).getAbsolutePath());
        book.setMimeType("application/pdf");
        book.setTitle("Squares");
        book.setReaderSdk(ReaderSDK.PDFIUM);
        book = app.getReaderStore().save(book);
        LocalBookManager.init();
        LocalBookManager.getInstance().bookInfos = book;
        // Pages slide in the zoomable page view (no page curl).
        ReaderPreferenceManager.getInstance().sharedPreferences.edit().putBoolean("readerAnimations", false).commit();

        ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class, new Intent().setData(Uri.parse("book://" + book.id))).setup().get();
        presenter = (PageRenderPresenter) activity.getPresenter();
        settle();
        assertTrue(presenter.bookLoaded);
        pageView = (ZoomablePageView) presenter.getReaderView().getPanel();
    }

    @After
    public void close() {
        if (presenter != null) {
            presenter.close();
        }
        EulaHolder.eulaPresenter = config;
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    private void settle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            presenter.startTask("settle", done::countDown);
            assertTrue(done.await(10, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Draws the page view as the screen would; the pages it asks for are rendered on the task queue. */
    private Bitmap drawScreen() throws InterruptedException {
        Bitmap screen = Bitmap.createBitmap(pageView.getWidth(), pageView.getHeight(), Bitmap.Config.ARGB_8888);
        pageView.draw(new Canvas(screen));
        settle();
        pageView.draw(new Canvas(screen));
        return screen;
    }

    private static boolean isBlue(int color) {
        return Color.blue(color) > 200 && Color.red(color) < 60 && Color.green(color) < 60;
    }

    @Test
    public void pagesOfThePdfAreRenderedByThePdfEngine() throws InterruptedException {
        assertEquals(ReaderSDK.PDFIUM, presenter.getBookReader().getReaderSdk());
        assertEquals(2, presenter.getBookReader().getTotalPages());
        System.out.println("view " + pageView.getWidth() + "x" + pageView.getHeight());
        Bitmap screen = drawScreen();
        PageModel first = presenter.getPageModel(0);
        assertNotNull(first);
        Bitmap page = first.bitmap;
        System.out.println("bitmap " + page.getWidth() + "x" + page.getHeight());
        try (java.io.FileOutputStream o = new java.io.FileOutputStream("/tmp/h4_page.png")) { page.compress(Bitmap.CompressFormat.PNG, 100, o); } catch (Exception e) { }
        try (java.io.FileOutputStream o = new java.io.FileOutputStream("/tmp/h4_screen.png")) { screen.compress(Bitmap.CompressFormat.PNG, 100, o); } catch (Exception e) { }
        // The square: a quarter in from the left, five sixths down; the top right stays white.
        assertTrue(isBlue(page.getPixel(page.getWidth() / 4, page.getHeight() * 5 / 6)));
        assertEquals(Color.WHITE, page.getPixel(page.getWidth() * 3 / 4, page.getHeight() / 4));
        int blue = 0;
        for (int x = 0; x < screen.getWidth(); x += 2) {
            for (int y = 0; y < screen.getHeight(); y += 2) {
                blue += isBlue(screen.getPixel(x, y)) ? 1 : 0;
            }
        }
        System.out.println("blue " + blue);
        assertTrue(blue > 0);
    }

    /** This build's flags, but the reader engine of a book may be chosen. */
    private static final class EngineChoiceConfig implements ReaderConfig {
        private final FeatureFlags flags = new FeatureFlags();
        @Override public boolean hasCoreFeatures() { return flags.hasCoreFeatures(); }
        @Override public boolean hasLibraryFeatures() { return flags.hasLibraryFeatures(); }
        @Override public boolean isCloudEnabled() { return flags.isCloudEnabled(); }
        @Override public boolean isDemoMode() { return flags.isDemoMode(); }
        @Override public boolean isOfflineOnly() { return flags.isOfflineOnly(); }
        @Override public boolean isTrialExpired() { return flags.isTrialExpired(); }
        @Override public boolean isSdkChoiceAllowed() { return true; }
        @Override public boolean isReadiumEnabled() { return flags.isReadiumEnabled(); }
        @Override public boolean isEnabled() { return flags.isEnabled(); }
        @Override public boolean isPageOrderingEnabled() { return flags.isPageOrderingEnabled(); }
    }
}
