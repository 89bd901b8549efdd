/*
 * Plugs LCP into the app's DRM framework. An imported .lcpl licence goes through fulfill: the LCP
 * library must accept it, its publication is downloaded next to it and rewritten as an EPUB that
 * carries the licence, and the book is created from that EPUB. Before a book is read, prepareBook
 * repeats the licence check on an I/O thread. The activation, vendor and sync parts of the
 * framework have nothing to do for LCP and return empty lists, null or nothing. initialize must
 * run before fulfill, because it creates the HTTP client the download uses.
 */
package com.ixrovel.drm.lcp;

import android.app.Activity;
import android.content.Context;

import com.hw.cookie.drm.DRM;
import com.hw.cookie.drm.DRMException;
import com.hw.cookie.drm.DrmActivation;
import com.hw.cookie.drm.DrmInfo;
import com.hw.cookie.drm.DrmVendorConfig;
import com.hw.cookie.drm.FulfillListener;
import com.hw.cookie.ebookreader.engine.adobe.DRMErrorType;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.services.CreateBookInfosParams;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.bookari.Mimetypes;
import com.ixrovel.drm.Callback;
import com.ixrovel.sync.SyncResult;
import com.ixrovel.util.network.DownloadResult;
import com.ixrovel.util.network.MnoHttpClient;
import com.ixrovel.util.network.SSLFactoryMode;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Readium LCP: a .lcpl licence is checked by the LCP library, its publication downloaded and the
 * licence put into it; books need no account activation.
 */
public final class LcpDrmProvider extends LcpProvider {

    public LcpDrmProvider(BookariApplication application) {
        super(application);
    }

    @Override
    public void initialize(BookariApplication application) {
        // statusClient and lcpService are set to the same client, so the status requests of
        // LcpManager and the downloads here share it.
        this.application = application;
        statusClient = MnoHttpClient.create(true, false, SSLFactoryMode.DEFAULT);
        lcpService = statusClient;
    }

    @Override
    public String getDrmName() {
        return "LCP";
    }

    @Override
    public String[] getSupportedExtensions() {
        // Only a bare licence is imported through this provider; an EPUB with a licence inside is
        // recognised by isEncrypted instead.
        return new String[]{Mimetypes.LCPL.extension};
    }

    /** An EPUB that carries an LCP licence. */
    @Override
    public boolean isEncrypted(File file) {
        // The name is checked first, so files that are not EPUBs are never opened as zips; the
        // suffix test ignores case.
        if (!file.getName().toLowerCase().endsWith(".epub")) {
            return false;
        }
        try (ZipFile zip = new ZipFile(file)) {
            return zip.getEntry(LcpLicenses.LICENSE_ENTRY) != null;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean isBookProtected(BookInfos bookInfos) {
        // Goes by the DRM recorded on the book, not by the file's contents.
        return bookInfos.getDrm() == DRM.LCP;
    }

    @Override
    public DrmInfo resolveDrmInfo(DrmInfo info) {
        return info;
    }

    /**
     * Checks the licence, downloads its publication (rel "publication") beside it and puts the
     * licence in the EPUB. A licence the library refuses is reported as a DRM error.
     */
    @Override
    public CreateBookInfosParams fulfill(File file, FulfillListener progressListener) throws DRMException {
        // Checked before anything is downloaded; this DRMException is thrown outside the try
        // below, so it is not wrapped a second time.
        if (LcpLicenses.openLicense(lcpEngine, file) == null) {
            throw new DRMException(DRMErrorType.UNKNOWN, drm);
        }
        try {
            String json = LcpLicenses.readLicenseJson(file);
            LcpStatusDocument license = new LcpStatusDocument(new JSONObject(json));
            // For a licence named novel.lcpl, the publication is downloaded to novel.download and
            // written to novel plus the EPUB extension, all in the licence's folder.
            File download = new File(file.getParentFile(), FilenameUtils.getBaseName(file.getName()) + ".download");
            // The publication URL is the href of the licence's first link with rel "publication".
            MnoHttpClient.RequestBuilder request = statusClient.newRequest(license.getLink("publication"));
            request.targetPath = download.getAbsolutePath();
            DownloadResult result = request.download();
            // A failed download becomes an IOException, so the catch below reports it like every
            // other failure, as a DRM error of type UNKNOWN.
            if (!result.success) {
                throw new IOException("publication download failed: " + result.status);
            }
            File epub = new File(file.getParentFile(), FilenameUtils.getBaseName(file.getName()) + "." + Mimetypes.EPUB.extension);
            // The EPUB is rebuilt with the licence text exactly as it was read from the .lcpl
            // file.
            insertLicense(download, epub, json);
            download.delete();
            // The licence's own id, or null when it has none, goes into the book's parameters.
            return new CreateBookInfosParams(epub, DRM.LCP, Mimetypes.EPUB.mimetype, null, null, license.json.optString("id", null), null);
        } catch (Exception e) {
            throw new DRMException(e, DRMErrorType.UNKNOWN, drm);
        }
    }

    /** Copies the publication into target with the licence as META-INF/license.lcpl. */
    private static void insertLicense(File publication, File target, String licenseJson) throws IOException {
        // Entries keep their order; each is copied under a fresh ZipEntry that holds only its
        // name, so the output stream compresses it anew.
        try (ZipFile zip = new ZipFile(publication);
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target))) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // A licence already inside the publication is skipped, so the result holds exactly
                // one licence: the one just checked.
                if (!entry.getName().equals(LcpLicenses.LICENSE_ENTRY)) {
                    out.putNextEntry(new ZipEntry(entry.getName()));
                    IOUtils.copy(zip.getInputStream(entry), out);
                    out.closeEntry();
                }
            }
            // The licence is written last, after all of the publication's entries.
            out.putNextEntry(new ZipEntry(LcpLicenses.LICENSE_ENTRY));
            out.write(licenseJson.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
    }

    /** Opening a book needs its licence checked; a refused one stops here. */
    @Override
    public void prepareBook(BookInfos bookInfos, Context context, Runnable runnable) {
        // The licence is checked again on an I/O thread, and runnable then runs on the main thread
        // only if the licence is accepted. With no onError and no activity, a refused licence is
        // only logged and the book is not opened.
        runTask(new LcpDrmInitializer(this, bookInfos.getFile(), null, runnable, null));
    }

    @Override
    public boolean requiresActivation() {
        // LCP books need no account: the activation and vendor methods below return empty lists or
        // null, or do nothing.
        return false;
    }

    @Override
    public Collection<? extends DrmActivation> getActivations() {
        return Collections.emptyList();
    }

    @Override
    public Collection<? extends DrmActivation> getAllActivations() {
        return Collections.emptyList();
    }

    @Override
    public DrmActivation activate(Activity context, DrmActivation activation, Runnable onSuccess) {
        return null;
    }

    @Override
    public String getActivationToken(DrmActivation activation) {
        return null;
    }

    @Override
    public String getActivationLabel(Context context, DrmActivation activation) {
        return null;
    }

    @Override
    public void activateVendor(ActivityWrapper context, String vendorId, String loginOrEmail, String password,
                               DrmVendorConfig vendor, Runnable onSuccess) {
    }

    @Override
    public DrmActivation createActivation(String vendorId, String userId) {
        return null;
    }

    @Override
    public void deactivate(DrmActivation activation) {
    }

    @Override
    public List<? extends DrmVendorConfig> fetchVendorConfigs(boolean hardReset) {
        return Collections.emptyList();
    }

    @Override
    public List<? extends DrmVendorConfig> getAvailableVendorConfigs() {
        return Collections.emptyList();
    }

    @Override
    public List<? extends DrmVendorConfig> getVendorConfigs() {
        return Collections.emptyList();
    }

    /** LCP keeps no bookshelf to synchronise. */
    @Override
    public void syncBooks(Callback<BookInfos> booksToRemoveCallback, SyncResult result, boolean isFullSync) {
    }

    @Override
    public void setNetworkListener(BookInfos bookInfos, MnoHttpClient.ResponseListener listener) {
    }
}
