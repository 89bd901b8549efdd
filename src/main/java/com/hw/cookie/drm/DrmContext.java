package com.hw.cookie.drm;

/**
 * What a book import hands to the DRM layer besides the file; no importer sets one yet (null).
 */
public final class DrmContext {
}
