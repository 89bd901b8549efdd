/*
 * A single callback that takes the phase plus two doubles, percent and total.
 */
package com.hw.cookie.drm;

/**
 * Receives the progress of a DRM fulfilment.
 */
public interface DrmProgressListener {

    void onFulfillmentProgress(DrmFulfillmentProgress progress, double percent, double total);
}
