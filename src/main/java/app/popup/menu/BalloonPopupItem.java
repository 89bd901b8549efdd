/*
 * Adds nothing to BrushStyle: the constructor passes all four values straight to it, so both types
 * behave the same.
 */
package app.popup.menu;

import android.graphics.drawable.Drawable;
import android.view.View;

import app.popup.BrushStyle;

/**
 * An item of a balloon popup menu (the name the book details toolbar uses for a {@link BrushStyle}).
 */
public class BalloonPopupItem extends BrushStyle {

    public BalloonPopupItem(String title, Drawable icon, boolean selected, View.OnClickListener onClickListener) {
        super(title, icon, selected, onClickListener);
    }
}
