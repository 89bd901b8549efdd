package com.ixrovel.android.reader.model;

/** {@link BitmapPool} under the name the page curl view uses for its page bitmaps. */
public final class PageBitmapCache extends BitmapPool {
}
