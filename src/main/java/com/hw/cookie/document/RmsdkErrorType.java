/*
 * Maps engine error codes and stored names back to constants by a linear scan over values(), each
 * with a fallback instead of an exception.
 */
package com.hw.cookie.document;

/**
 * Error reported by the reader engine for a document; {@link #id} is the engine's error code.
 */
public enum RmsdkErrorType {
    ERROR_NONE(0), ERROR_UNKNOWN(1), ERROR_REQ_USER_AND_PASSWORD(2), ERROR_INVALID_USER_AND_PASSWORD(3);

    public final int id;

    RmsdkErrorType(int id) {
        this.id = id;
    }

    /** The error of the given engine code, ERROR_UNKNOWN for a code not listed. */
    public static RmsdkErrorType getErrorTypeById(int id) {
        // For example, code 2 gives ERROR_REQ_USER_AND_PASSWORD and code 7 gives ERROR_UNKNOWN.
        for (RmsdkErrorType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return ERROR_UNKNOWN;
    }

    /** The error stored under the given name, or the fallback when the name is null or unknown. */
    public static RmsdkErrorType valueOf(String name, RmsdkErrorType fallback) {
        for (RmsdkErrorType type : values()) {
            // The match is case-sensitive, and a null name never equals a constant's name, so it
            // yields the fallback.
            if (type.name().equals(name)) {
                return type;
            }
        }
        return fallback;
    }
}
