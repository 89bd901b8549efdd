/*
 * Forwards each touch on the popup to its owner's handleTouch, whose result decides whether the
 * event is consumed.
 */
package app.popup;

import android.view.MotionEvent;
import android.view.View;

final class TouchInterceptor implements View.OnTouchListener {
    private final PopupBase owner;
    private final boolean dismissOnTouchOutside;

    TouchInterceptor(PopupBase owner, boolean dismissOnTouchOutside) {
        this.owner = owner;
        this.dismissOnTouchOutside = dismissOnTouchOutside;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return owner.handleTouch(dismissOnTouchOutside, event);
    }
}
