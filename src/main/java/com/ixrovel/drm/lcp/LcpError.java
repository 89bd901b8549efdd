/*
 * Holds which of two LCP failures happened, for display to the reader; toString names the type.
 */
package com.ixrovel.drm.lcp;

/**
 * An LCP failure shown to the reader.
 */
public final class LcpError {

    public enum Type {
        /** The device could not be registered with the status server. */
        REGISTER_FAILED,
        /** The licence could not be opened. */
        LICENSE_INVALID
    }

    public final Type type;

    public LcpError(Type type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "LcpError{" + type + "}";
    }
}
