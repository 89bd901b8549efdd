/*
 * Parameter bundle for creating book metadata from a file on disk. It holds the file, MIME type,
 * DRM kind and the optional DRM account, vendor, license id and checksum. The shorter constructors
 * chain to the full one with defaults.
 */
package com.ixrovel.android.library.services;

import com.hw.cookie.drm.DRM;
import com.ixrovel.utils.reader.BookFileInfo;

import java.io.File;

public final class CreateBookInfosParams {
    public final File file;
    /**
     * The only non-final field, so it can be filled in after construction; it starts as null.
     */
    public BookFileInfo bookFileInfo;
    final DRM drm;
    public final String mimetype;
    final String drmAccount;
    final String drmVendor;
    final String drmLicenseId;
    final String checksum;

    public CreateBookInfosParams(File file, String mimeType) {
        // Without DRM details the DRM kind is UNKNOWN and both account and vendor are null.
        this(file, DRM.UNKNOWN, mimeType, null, null);
    }

    public CreateBookInfosParams(File file, DRM drm, String mimeType, String drmAccount, String drmVendor) {
        // The license id and checksum default to null.
        this(file, drm, mimeType, drmAccount, drmVendor, null, null);
    }

    public CreateBookInfosParams(File file, DRM drm, String mimeType, String drmAccount, String drmVendor, String drmLicenseId, String checksum) {
        this.file = file;
        this.drm = drm;
        this.mimetype = mimeType;
        this.drmAccount = drmAccount;
        this.drmVendor = drmVendor;
        this.drmLicenseId = drmLicenseId;
        this.checksum = checksum;
    }

    @Override
    public final String toString() {
        // Includes bookFileInfo, which may still be null at the time this is called.
        return "CreateBookInfosParams{" +
                "file=" + this.file +
                ", drm=" + this.drm +
                ", mimetype='" + this.mimetype + '\'' +
                ", drmAccount='" + this.drmAccount + '\'' +
                ", drmVendor='" + this.drmVendor + '\'' +
                ", drmLicenseId='" + this.drmLicenseId + '\'' +
                ", checksum='" + this.checksum + '\'' +
                ", bookFileInfo=" + this.bookFileInfo +
                '}';
    }
}
