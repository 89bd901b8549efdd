/*
 * Tests findSdk on a ReaderEngineProvider subclass where RMSDK is off, every reader is a proxy
 * that only reports its SDK, and the chooser returns whatever the choice field holds. A proxy set
 * as EulaHolder.eulaPresenter stands for the configuration and reads sdkChoiceAllowed and
 * readiumEnabled when called, so a test can flip them between assertions. Static
 * ReaderSDK.getReaderSDK is also checked for a format alone and for a book with two candidate
 * engines.
 */
package com.ixrovel.library.services.readerengines;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.hw.cookie.drm.DRM;
import com.hw.cookie.ebookreader.engine.BookReader;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.model.FileFormat;
import com.ixrovel.EulaHolder;
import com.ixrovel.ReaderConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;

/**
 * The reader engine chosen for a book: its DRM first, then the chooser (a forced choice always,
 * another only when the configuration lets the user choose), then its type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReaderEngineProviderTest {

    /**
     * All three fields are read at call time by the proxies and the chooser; none is copied at
     * setup.
     */
    private boolean sdkChoiceAllowed;
    private boolean readiumEnabled;
    private ReaderChoice choice;

    private final ReaderEngineProvider provider = new ReaderEngineProvider() {
        {
            // The format comes from the file name's extension through FileFormat.fromFilename, not
            // from the mime type set on the book.
            formatResolver = name -> () -> FileFormat.fromFilename(name);
        }

        @Override
        public boolean isRmsdkEnabled() {
            // With RMSDK off, a PDF has no engine unless PDFium is chosen, which is what the
            // second test relies on.
            return false;
        }

        @Override
        public BookReader createReadiumReader() {
            return reader(ReaderSDK.READIUM);
        }

        @Override
        public BookReader createPdfiumReader() {
            return reader(ReaderSDK.PDFIUM);
        }

        @Override
        public ReaderChooser createChooser() {
            // The chooser ignores the book and returns the current field, so each assertion sees
            // the choice set just before it.
            return book -> choice;
        }
    };

    /** A reader that only tells its engine. */
    private static BookReader reader(ReaderSDK sdk) {
        // Every method other than getReaderSdk returns null; one returning a primitive would make
        // the proxy throw NullPointerException.
        return (BookReader) Proxy.newProxyInstance(BookReader.class.getClassLoader(), new Class<?>[]{BookReader.class},
                (proxy, method, args) -> "getReaderSdk".equals(method.getName()) ? sdk : null);
    }

    @Before
    public void setUp() {
        // Methods other than the two named ones get Boolean false. A method of ReaderConfig with a
        // non-boolean return type would make the proxy throw ClassCastException.
        EulaHolder.eulaPresenter = (ReaderConfig) Proxy.newProxyInstance(ReaderConfig.class.getClassLoader(), new Class<?>[]{ReaderConfig.class},
                (proxy, method, args) -> "isSdkChoiceAllowed".equals(method.getName()) ? sdkChoiceAllowed
                        : "isReadiumEnabled".equals(method.getName()) && readiumEnabled);
    }

    private static BookInfos book(String path, String format, DRM drm) {
        BookInfos book = new BookInfos();
        book.setFilePath(path);
        book.setMimeType(format);
        book.drm = drm;
        return book;
    }

    @Test
    public void lcpEpubAlwaysOpensInReadium() {
        choice = new ReaderChoice(ReaderSDK.PDFIUM, true);
        // PDFium is forced, yet the LCP book still gets Readium, so the DRM is decided before the
        // chooser is asked.
        assertEquals(ReaderSDK.READIUM, provider.findSdk(book("/books/a.epub", "EPUB3", DRM.LCP)));
    }

    @Test
    public void forcedChoiceWinsOnlyChoiceIsAllowedToo() {
        BookInfos pdf = book("/books/b.pdf", "application/pdf", DRM.NONE);
        choice = new ReaderChoice(ReaderSDK.PDFIUM, true);
        // A forced choice is taken even though sdkChoiceAllowed is still false.
        assertEquals(ReaderSDK.PDFIUM, provider.findSdk(pdf));

        // Not forced and not allowed: the type decides, and no engine takes a PDF without RMSDK.
        choice = new ReaderChoice(ReaderSDK.PDFIUM);
        assertEquals(ReaderSDK.UNKNOWN, provider.findSdk(pdf));
        sdkChoiceAllowed = true;
        // The same non-forced choice is taken once the configuration allows choosing.
        assertEquals(ReaderSDK.PDFIUM, provider.findSdk(pdf));
    }

    @Test
    public void sdkForFormatAndBook() {
        readiumEnabled = true;
        assertEquals(ReaderSDK.READIUM, ReaderSDK.getReaderSDK(FileFormat.EPUB2, false));
        assertEquals(ReaderSDK.RMSDK, ReaderSDK.getReaderSDK(FileFormat.PDF, true));
        readiumEnabled = false;
        assertEquals(ReaderSDK.UNKNOWN, ReaderSDK.getReaderSDK(FileFormat.PDF, false));

        sdkChoiceAllowed = true;
        // readiumEnabled is false from here on. The Adobe-protected EPUB gets UNKNOWN, while the
        // unprotected EPUB3 still gets the Readium candidate and the PDF the PDFium one.
        assertEquals(ReaderSDK.UNKNOWN, ReaderSDK.getReaderSDK(book("/b/c.epub", "EPUB2", DRM.ADOBE), ReaderSDK.READIUM, ReaderSDK.PDFIUM, false));
        assertEquals(ReaderSDK.READIUM, ReaderSDK.getReaderSDK(book("/b/d.epub", "EPUB3", DRM.NONE), ReaderSDK.READIUM, ReaderSDK.PDFIUM, false));
        assertEquals(ReaderSDK.PDFIUM, ReaderSDK.getReaderSDK(book("/b/e.pdf", "application/pdf", DRM.NONE), ReaderSDK.READIUM, ReaderSDK.PDFIUM, false));
    }
}
