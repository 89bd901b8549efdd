/*
 * A checked exception that carries the DRM involved and its error type, and uses the error's
 * string form as the message.
 */
package com.hw.cookie.drm;

import com.hw.cookie.ebookreader.engine.adobe.DRMErrorType;

/**
 * A DRM operation failed: which DRM, and the error it gave.
 */
public class DRMException extends Exception {

    private final DRMErrorType error;

    private final DRM drm;

    public DRMException(Throwable cause, DRMErrorType error, DRM drm) {
        // String.valueOf keeps a null error from failing here; the message just becomes "null".
        super(String.valueOf(error), cause);
        this.error = error;
        this.drm = drm;
    }

    public DRMException(DRMErrorType error, DRM drm) {
        this(null, error, drm);
    }

    public DRMErrorType getError() {
        return error;
    }

    public DRM getDrm() {
        return drm;
    }
}
