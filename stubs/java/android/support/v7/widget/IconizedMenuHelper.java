package android.support.v7.widget;

import android.view.MenuItem;

import com.ixrovel.android.library.ui.adapters.MenuEntry;

import java.util.List;

/**
 * Stand-in (see IconizedMenu): fills a popup menu with the app's menu entries (title, icon given
 * as the entry's action id, click listener).
 */
public final class IconizedMenuHelper {

    private IconizedMenuHelper() {
    }

    public static void populateMenu(IconizedMenu menu, List<MenuEntry> entries) {
        for (int i = 0; i < entries.size(); i++) {
            MenuEntry entry = entries.get(i);
            MenuItem item = menu.getMenu().add(0, i, i, entry.title);
            if (entry.actionId != 0) {
                item.setIcon(entry.actionId);
            }
            item.setOnMenuItemClickListener(entry.clickListener);
        }
    }
}
