package com.ixrovel.cloud.share;

/**
 * Tells callers whether sharing is available.
 */
public interface ShareStatus {

    /**
     * @return true if sharing is enabled.
     */
    boolean isShareEnabled();
}
