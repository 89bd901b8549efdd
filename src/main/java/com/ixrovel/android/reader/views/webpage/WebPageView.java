package com.ixrovel.android.reader.views.webpage;

/**
 * The web page screen of a captured book: a {@link WebPageDisplay} of its own.
 */
public interface WebPageView extends WebPageDisplay {
}
