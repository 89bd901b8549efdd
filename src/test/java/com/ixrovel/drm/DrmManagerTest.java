/*
 * Builds a DrmManager on the Robolectric BookariApplication and gives it small files created in a
 * TemporaryFolder. Some are zips holding a mimetype entry plus an optional marker entry; others
 * are plain text files. The first test checks which provider each kind of file gets. The second
 * opens an LCP licence whose publication link points at a loopback address. It expects openLicense
 * to return null and fulfill to throw a DRMException tagged LCP.
 */
package com.ixrovel.drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.hw.cookie.drm.DRM;
import com.hw.cookie.drm.DRMException;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.services.LibraryServices;
import com.ixrovel.drm.lcp.LcpDrmProvider;
import com.ixrovel.drm.lcp.LcpLicenses;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * DrmManager picks the provider of a book file as an import does; an LCP licence goes to the LCP
 * library (a stand-in here), which refuses it: the book is reported as protected.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class DrmManagerTest {

    /**
     * The folder and every file made in it are deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DrmManager manager;

    @Before
    public void setUp() {
        BookariApplication app = (BookariApplication) RuntimeEnvironment.getApplication();
        // As at start (AppInitializer): the services exist before they make the DRM manager.
        app.libraryServices = new LibraryServices(app);
        manager = new DrmManager(app);
        // The field is set by hand. Unprotected files resolve to this instance, and assertSame
        // checks identity, not just the DRM kind.
        manager.noDrmProvider = new NoDrmProvider(app);
    }

    /**
     * extraEntry names a second entry holding "{}". A null gives a zip with only the mimetype
     * entry, which the manager treats as unprotected.
     */
    private File epub(String name, String extraEntry) throws Exception {
        File file = folder.newFile(name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("mimetype"));
            zip.write("application/epub+zip".getBytes(StandardCharsets.US_ASCII));
            if (extraEntry != null) {
                zip.putNextEntry(new ZipEntry(extraEntry));
                zip.write("{}".getBytes(StandardCharsets.US_ASCII));
            }
        }
        return file;
    }

    private File file(String name, String content) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void providerChosenByFile() throws Exception {
        // Rules checked here: .acsm goes to ADOBE, .lcpl to LCP, a zip with META-INF/license.lcpl
        // to LCP, and a zip with META-INF/rights.xml to ADOBE. With no marker the result is the
        // no-DRM provider, and getProvider(DRM.NONE) returns that same instance.
        assertSame(manager.noDrmProvider, manager.findProvider(epub("free.epub", null)));
        assertEquals(DRM.ADOBE, manager.findProvider(file("ticket.acsm", "<fulfillmentToken/>")).drm);
        assertEquals(DRM.LCP, manager.findProvider(file("book.lcpl", "{}")).drm);
        assertEquals(DRM.LCP, manager.findProvider(epub("lcp.epub", "META-INF/license.lcpl")).drm);
        assertEquals(DRM.ADOBE, manager.findProvider(epub("adobe.epub", "META-INF/rights.xml")).drm);
        assertSame(manager.noDrmProvider, manager.getProvider(DRM.NONE));
    }

    @Test
    public void lcpLicenceRefusedByTheLibraryReportsAProtectedBook() throws Exception {
        File licence = file("book.lcpl", "{\"id\":\"lic-1\",\"links\":[{\"rel\":\"publication\",\"href\":\"http://127.0.0.1:9/book.epub\"}]}");
        // The cast holds only because a .lcpl file resolves to the LCP provider, as the first test
        // checks.
        LcpDrmProvider lcp = (LcpDrmProvider) manager.findProvider(licence);

        // A refused licence gives null rather than an exception.
        assertNull(LcpLicenses.openLicense(lcp.lcpEngine, licence));
        try {
            lcp.fulfill(licence, null);
            fail("a licence the LCP library refuses must not give a book");
        } catch (DRMException e) {
            // The exception carries the DRM kind, which is how a caller can report the book as
            // LCP-protected.
            assertEquals(DRM.LCP, e.getDrm());
        }
    }
}
