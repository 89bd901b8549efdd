/*
 * Finds a book's LCP licence text and has the LCP library open it. Both steps turn every failure
 * into null, which callers read as no licence or a refused one.
 */
package com.ixrovel.drm.lcp;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.readium.sdk.lcp.License;
import org.readium.sdk.lcp.Service;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import logging.core.Logger;

/**
 * Reads the licence of an LCP book: the .lcpl file itself, or the META-INF/license.lcpl of an EPUB.
 */
public final class LcpLicenses {

    /**
     * The path of the licence inside an EPUB; LcpDrmProvider also uses it to find and to write the
     * licence.
     */
    static final String LICENSE_ENTRY = "META-INF/license.lcpl";

    /** The licence document's JSON, or null when the file holds none. */
    static String readLicenseJson(File file) {
        try {
            // A .lcpl name, in any case, is read whole as UTF-8; any other file is opened as a
            // zip.
            if (file.getName().toLowerCase().endsWith(".lcpl")) {
                return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
            }
            try (ZipFile zip = new ZipFile(file)) {
                ZipEntry entry = zip.getEntry(LICENSE_ENTRY);
                // A zip without the entry gives null; a file that is not a zip throws and ends in
                // the catch, which also gives null.
                return entry == null ? null : new String(IOUtils.toByteArray(zip.getInputStream(entry)), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            Logger.warn("readLicense " + file + ": " + e.getMessage());
            return null;
        }
    }

    /** The licence opened (checked) by the LCP library, or null when it can't be. */
    public static License openLicense(Service engine, File file) {
        String json = readLicenseJson(file);
        if (json == null) {
            return null;
        }
        try {
            // Whatever the library throws is logged and becomes null, so callers only test for
            // null.
            return engine.openLicense(json);
        } catch (Exception e) {
            Logger.warn("openLicense " + file + ": " + e.getMessage());
            return null;
        }
    }

    private LcpLicenses() {
    }
}
