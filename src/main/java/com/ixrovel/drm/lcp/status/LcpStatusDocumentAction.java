package com.ixrovel.drm.lcp.status;

/**
 * Why a status document is processed.
 */
public enum LcpStatusDocumentAction {
    /** Before opening the book: register the device when the licence asks it. */
    OPEN_BOOK,
    /** The user returns the book: deregister the device. */
    DEREGISTER
}
