package com.hw.cookie.drm;

/**
 * Progress listener of a download task that fulfils DRM books.
 */
public interface DrmFulfillmentListener extends DrmProgressListener {
}
