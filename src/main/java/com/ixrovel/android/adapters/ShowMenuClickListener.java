/*
 * Builds a popup menu anchored on the store button and shows it, creating it anew on each click.
 * The open entry is always added; the infos entry is added only when the store entry has a
 * description, so an entry without one gives a one-item menu. Each entry carries its own listener
 * bound to the adapter and the store entry.
 */
package com.ixrovel.android.adapters;

import android.content.Context;
import android.support.v7.widget.IconizedMenu;
import android.support.v7.widget.IconizedMenuHelper;
import android.view.View;
import android.widget.ImageButton;

import com.hw.cookie.ebookreader.model.BookStore;
import com.ixrovel.android.library.ui.adapters.MenuEntry;
import com.ixrovel.assimil.de.en_uk.german.R;

import java.util.ArrayList;
import java.util.List;
import org.apache.commons.lang.StringUtils;

final class ShowMenuClickListener implements View.OnClickListener {
    private final BookInfoAdapter owner;
    private final Context context;
    private final ImageButton button;
    private final BookStore link;

    @Override
    public final void onClick(View view) {
        final BookInfoAdapter owner = this.owner;
        final Context context = this.context;
        final ImageButton button = this.button;
        final BookStore link = this.link;
        final IconizedMenu menu = new IconizedMenu(context, button);
        final List<MenuEntry> entries = new ArrayList<MenuEntry>();
        entries.add(new MenuEntry(context, R.string.open_label, R.drawable.ic_openwith_reader, new OpenReaderMenuItemListener(owner, context, link)));
        // isNotEmpty is false for null and "", but true for whitespace such as " ".
        if (StringUtils.isNotEmpty(link.description)) {
            entries.add(new MenuEntry(context, R.string.infos_label, R.drawable.ic_menu_info, new ShowInfosMenuItemListener(owner, link)));
        }
        IconizedMenuHelper.populateMenu(menu, entries);
        menu.show();
    }

    ShowMenuClickListener(final BookInfoAdapter owner, final Context context, final ImageButton button, final BookStore link) {
        this.owner = owner;
        this.context = context;
        this.button = button;
        this.link = link;
    }
}
