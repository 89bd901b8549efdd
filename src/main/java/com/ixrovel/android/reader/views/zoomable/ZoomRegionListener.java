/*
 * Callback that receives the rectangle a double tap zooms to, or null when no region applies.
 */
package com.ixrovel.android.reader.views.zoomable;

import com.hw.jpaper.util.PRectangle;

/**
 * Receives the page region (text block) a double tap zooms onto, or null when there is none.
 */
public interface ZoomRegionListener {
    void setZoomRegion(PRectangle rectangle);
}
