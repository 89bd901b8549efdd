/*
 * Subclass of TransientPopup that adds no behaviour of its own, only the same constructor.
 */
package com.ixrovel.widgets;

import android.content.Context;
import android.os.Handler;
import android.view.View;

public class GridPositionPopup extends TransientPopup {
    public GridPositionPopup(final Context context, final View anchorView, final Handler handler) {
        super(context, anchorView, handler);
    }
}
