/*
 * The two phases that each DrmProgressListener report is tagged with.
 */
package com.hw.cookie.drm;

/**
 * Phase of a DRM fulfilment that progress reports belong to.
 */
public enum DrmFulfillmentProgress {
    DOWNLOAD, FULFILL
}
