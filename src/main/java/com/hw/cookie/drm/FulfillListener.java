package com.hw.cookie.drm;

/**
 * Handed to a DRM provider's fulfil call to follow its progress.
 */
public interface FulfillListener extends DrmProgressListener {
}
