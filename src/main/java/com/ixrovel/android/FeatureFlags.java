package com.ixrovel.android;

import com.ixrovel.ReaderConfig;

/**
 * The flags below are constants; only core, library and sync states come from feature objects.
 */
public final class FeatureFlags implements ReaderConfig {
    public static CoreFeatures coreFeatures = new CoreFeatures();
    public static ReaderFeatureSet readerFeatures = new ReaderFeatureSet();
    public static LibraryFeatureSet libraryFeatures = new LibraryFeatureSet();
    public static EmptyMarker storeFeatures = new EmptyMarker();

    /** A book's file can be located and moved from its details screen. */
    public static boolean isFileManagementEnabled() {
        return true;
    }

    public static final class FeatureAccess {
        public static boolean isStoreFeatureEnabled() {
            return coreFeatures.isStoreEnabled();
        }

        public static final class FeatureAccessExtra {
            public static boolean isSyncEnabled() {
                // Refreshes before every read, so each call reflects the current sync state.
                readerFeatures.refresh();
                return readerFeatures.isSyncEnabled();
            }
        }
    }

    @Override
    public final boolean hasCoreFeatures() {
        return coreFeatures.isCoreEnabled();
    }

    @Override
    public final boolean hasLibraryFeatures() {
        return coreFeatures.isLibraryEnabled();
    }

    /**
     * Cloud is always on; demo, offline-only and trial expiry are always off.
     */
    @Override
    public final boolean isCloudEnabled() {
        return true;
    }

    @Override
    public final boolean isDemoMode() {
        return false;
    }

    @Override
    public final boolean isOfflineOnly() {
        return false;
    }

    @Override
    public final boolean isTrialExpired() {
        return false;
    }

    /**
     * Off: the reader engine follows the book's type (an EPUB opens in Readium, a PDF in the PDF
     * engine), not the chooser's pick nor the engine chosen in the book's details. On, the chooser
     * would pick Adobe's SDK, whose native library this edition lacks, for an EPUB stored as EPUB2,
     * as every EPUB is at import, the course book too.
     */
    @Override
    public final boolean isSdkChoiceAllowed() {
        return false;
    }

    /** EPUB books open in the Readium engine. */
    @Override
    public final boolean isReadiumEnabled() {
        return true;
    }

    /** The EPUB version of a book file is read, to tell EPUB 2 from EPUB 3. */
    @Override
    public final boolean isEnabled() {
        return true;
    }

    /** Annotations are listed in page order. */
    @Override
    public final boolean isPageOrderingEnabled() {
        return true;
    }
}
