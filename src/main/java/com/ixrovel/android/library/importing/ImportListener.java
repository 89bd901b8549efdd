package com.ixrovel.android.library.importing;

/**
 * Told when an import of scanned files ends.
 */
public interface ImportListener {

    /**
     * @param success true when books were processed, false when nothing was imported (nothing
     *                found, or the selection dialog closed)
     */
    void onImportFinished(boolean success);

    /** Asks for a sync of the books just imported. */
    void notifyDoSync();
}
