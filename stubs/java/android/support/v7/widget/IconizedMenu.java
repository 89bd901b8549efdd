package android.support.v7.widget;

import android.content.Context;
import android.view.Menu;
import android.view.View;

/**
 * Stand-in for a popup-menu-with-icons class that no support library ships: a support PopupMenu
 * whose items also show their icons.
 */
public class IconizedMenu extends PopupMenu {

    public IconizedMenu(Context context, View anchor) {
        super(context, anchor);
    }

    @Override
    public Menu getMenu() {
        return super.getMenu();
    }
}
