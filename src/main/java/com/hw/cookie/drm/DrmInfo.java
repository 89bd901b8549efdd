/*
 * An immutable, serializable record of a book's DRM fields. The fields are public and final, and
 * each is also exposed through a getter. The secondary id is read back as the profile. A
 * consistency check and a readable toString sit on top of these fields.
 */
package com.hw.cookie.drm;

import java.io.Serializable;

/**
 * The DRM data of a book: its protection, the vendor and account it was issued to, its licence id
 * and its secondary id (the profile the licence belongs to).
 */
public final class DrmInfo implements Serializable {

    public final DRM drm;

    public final String drmVendor;

    public final String drmAccount;

    public final String drmLicenseId;

    public final String drmSecondaryId;

    public DrmInfo(DRM drm, String drmVendor, String drmAccount, String drmLicenseId, String drmSecondaryId) {
        this.drm = drm;
        this.drmVendor = drmVendor;
        this.drmAccount = drmAccount;
        this.drmLicenseId = drmLicenseId;
        this.drmSecondaryId = drmSecondaryId;
    }

    public DRM getDrm() {
        return drm;
    }

    public String getDrmVendor() {
        return drmVendor;
    }

    public String getDrmAccount() {
        return drmAccount;
    }

    public String getDrmLicenseId() {
        return drmLicenseId;
    }

    /** The profile the licence belongs to (the secondary id). */
    public String getDrmProfile() {
        return drmSecondaryId;
    }

    /** A URMS book must name the account it was bought with; without one its data is corrupted. */
    public boolean isCorrupted() {
        // Because the account is trimmed, one made only of spaces counts as missing. A book with
        // any protection other than URMS is never reported as corrupted, whatever its account
        // holds.
        return drm == DRM.URMS && (drmAccount == null || drmAccount.trim().isEmpty());
    }

    @Override
    public String toString() {
        return "DrmInfo{" + drm + ", vendor=" + drmVendor + ", account=" + drmAccount + ", licenseId=" + drmLicenseId
                + ", secondaryId=" + drmSecondaryId + '}';
    }
}
