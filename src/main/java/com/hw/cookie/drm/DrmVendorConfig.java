/*
 * Exposes only the name to show for one vendor.
 */
package com.hw.cookie.drm;

/**
 * A DRM vendor a user may sign in to.
 */
public interface DrmVendorConfig {

    String getDisplayName();
}
