/*
 * A horizontal bar of image buttons that is also a Menu. Every Menu call is forwarded to an inner
 * MenuBuilder, so inflating a menu resource or calling add fills it like any menu. Each time the
 * builder reports that its items changed, a rebuild is posted to the view's message queue,
 * replacing any rebuild already queued; a burst of changes, such as inflating a whole menu,
 * therefore causes one rebuild. rebuildButtons replaces all child views with one borderless image
 * button per visible item, using the item's id. A tap hands that item to ToolbarMenuListener.
 */
package com.ixrovel.android.library.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A bar of image buttons made from a menu: a menu resource is inflated into it (it is a
 * {@link Menu}), each visible item becomes a button (its id, icon and title), and a tap on a
 * button is passed to the {@link ToolbarListener}.
 */
public class Toolbar extends LinearLayout implements Menu {

    /** Told of the item of a tapped button. */
    public interface ToolbarListener {
        boolean onToolbarItemSelected(MenuItem item);
    }

    /**
     * Holds the items. Buttons are always rebuilt from it and never edited in place.
     */
    private final MenuBuilder menu;
    /** Told of the tapped buttons' items. */
    ToolbarListener menuCallback;
    private final ToolbarMenuListener menuListener = new ToolbarMenuListener(this);
    /**
     * Kept as one instance, so removeCallbacks can find and cancel the pending rebuild; a new
     * lambda on each call would never match.
     */
    private final Runnable rebuild = this::rebuildButtons;

    public Toolbar(Context context) {
        this(context, null);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Buttons gather at the end edge (the right in left-to-right layouts) and are centered
        // vertically.
        setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        menu = new MenuBuilder(context) {
            @Override
            public void onItemsChanged(boolean structureChanged) {
                super.onItemsChanged(structureChanged);
                // Cancel, then post again: several changes in one pass of the main loop leave a
                // single rebuild queued.
                removeCallbacks(rebuild);
                post(rebuild);
            }
        };
    }

    public void setOnToolbarListener(ToolbarListener listener) {
        this.menuCallback = listener;
    }

    /** @return the button of the item, or null when the item is missing or hidden */
    public View getButton(int itemId) {
        // Rebuilds at once, so the button exists even if the posted rebuild has not run yet. The
        // lookup is by the item id that rebuildButtons gives each button.
        rebuildButtons();
        return findViewById(itemId);
    }

    /** Shows another icon on the item's button. */
    public void setButtonDrawable(int itemId, int drawableRes) {
        // The icon is set on the item, not on the button, so it survives later rebuilds, which
        // read icons from the items.
        MenuItem item = menu.findItem(itemId);
        if (item != null) {
            item.setIcon(drawableRes);
        }
    }

    /** Makes one button per visible item, in the menu's order. */
    void rebuildButtons() {
        // Drops any queued rebuild, because this call does that work now.
        removeCallbacks(rebuild);
        // All children are removed, including any views that other code added to this layout.
        removeAllViews();
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            // Icon, title and enabled state are copied when the button is made, so later changes
            // to an item appear only after the next rebuild.
            AppCompatImageButton button = new AppCompatImageButton(getContext(), null, android.R.attr.borderlessButtonStyle);
            button.setId(item.getItemId());
            button.setImageDrawable(item.getIcon());
            // The title serves as the accessibility label, since the buttons show no text.
            button.setContentDescription(item.getTitle());
            button.setEnabled(item.isEnabled());
            // item is a final local of this loop pass, so each button reports its own item.
            button.setOnClickListener(v -> menuListener.onMenuItemClick(item));
            addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public MenuItem add(CharSequence title) {
        // This and the Menu methods below forward to the builder, whose onItemsChanged override
        // schedules the rebuild when items change.
        return menu.add(title);
    }

    @Override
    public MenuItem add(int titleRes) {
        return menu.add(titleRes);
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        return menu.add(groupId, itemId, order, title);
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        return menu.add(groupId, itemId, order, titleRes);
    }

    @Override
    public SubMenu addSubMenu(CharSequence title) {
        return menu.addSubMenu(title);
    }

    @Override
    public SubMenu addSubMenu(int titleRes) {
        return menu.addSubMenu(titleRes);
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        return menu.addSubMenu(groupId, itemId, order, title);
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        return menu.addSubMenu(groupId, itemId, order, titleRes);
    }

    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) {
        return menu.addIntentOptions(groupId, itemId, order, caller, specifics, intent, flags, outSpecificItems);
    }

    @Override
    public void removeItem(int id) {
        menu.removeItem(id);
    }

    @Override
    public void removeGroup(int groupId) {
        menu.removeGroup(groupId);
    }

    @Override
    public void clear() {
        menu.clear();
    }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        menu.setGroupCheckable(group, checkable, exclusive);
    }

    @Override
    public void setGroupVisible(int group, boolean visible) {
        menu.setGroupVisible(group, visible);
    }

    @Override
    public void setGroupEnabled(int group, boolean enabled) {
        menu.setGroupEnabled(group, enabled);
    }

    @Override
    public boolean hasVisibleItems() {
        return menu.hasVisibleItems();
    }

    @Override
    public MenuItem findItem(int id) {
        return menu.findItem(id);
    }

    @Override
    public int size() {
        return menu.size();
    }

    @Override
    public MenuItem getItem(int index) {
        return menu.getItem(index);
    }

    @Override
    public void close() {
        menu.close();
    }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        return menu.performShortcut(keyCode, event, flags);
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        return menu.isShortcutKey(keyCode, event);
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        return menu.performIdentifierAction(id, flags);
    }

    @Override
    public void setQwertyMode(boolean isQwerty) {
        menu.setQwertyMode(isQwerty);
    }
}
