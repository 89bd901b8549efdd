/*
 * Unchecked exception that carries either a structured ApiError from the server or an underlying
 * cause; the cause constructor leaves error null.
 */
package com.ixrovel.cloud.exceptions;

import com.ixrovel.sync.ApiError;

/**
 * A cloud call that failed: no answer, an HTTP error, or an error the answer carries.
 */
public class CloudApiException extends RuntimeException {
    public final ApiError error;

    public CloudApiException(String message, ApiError error) {
        super(message);
        this.error = error;
    }

    public CloudApiException(String message, Throwable cause) {
        super(message, cause);
        this.error = null;
    }
}
