package com.ixrovel.android.reader.views.readium;

/**
 * The reader page's "mediaOverlayCallbacks" JavaScript interface (its calls are those of the page's
 * script, which the project does not hold).
 */
public final class MediaOverlayCallbacks {
}
