/*
 * Maps a highlight and a page tile to the rectangles the highlight covers on that tile, in one
 * call.
 */
package com.ixrovel.android.reader.model;

import com.hw.cookie.ebookreader.model.Highlight;
import com.hw.cookie.ebookreader.model.PageTile;
import com.hw.jpaper.util.PRectangle;

import java.util.Collection;

/**
 * Gives the boxes a highlight covers on a page tile, in tile coordinates.
 */
public interface HighlightLayout {
    Collection<PRectangle> getRects(Highlight highlight, PageTile tile);
}
