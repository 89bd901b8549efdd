/*
 * Questions the app asks of its build configuration: which feature sets are present, whether the
 * cloud, demo, offline-only and trial-expiry conditions apply, and the reader-engine and
 * annotation-order options.
 */
package com.ixrovel;

/**
 * The features this build of the app offers (see EulaHolder.eulaPresenter).
 */
public interface ReaderConfig {

    boolean hasCoreFeatures();

    boolean hasLibraryFeatures();

    boolean isCloudEnabled();

    boolean isDemoMode();

    boolean isOfflineOnly();

    boolean isTrialExpired();

    /**
     * @return true when the user may choose the reader engine of a book
     */
    boolean isSdkChoiceAllowed();

    /**
     * @return true when EPUB books may open in the Readium engine
     */
    boolean isReadiumEnabled();

    /**
     * @return true when the EPUB version of a book file is read to tell EPUB 2 from EPUB 3
     */
    boolean isEnabled();

    /**
     * @return true when annotations are sorted by page position
     */
    boolean isPageOrderingEnabled();
}
