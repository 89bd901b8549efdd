/*
 * Drives a screen's side panel through one open/closed interface. When the panel sits in a
 * DrawerLayout, it opens and closes the drawer, and the drawer's listener reports each change.
 * Otherwise it toggles the view's visibility and reports the change straight away. isOpen,
 * setOpen, the lock methods and the optional onChange callback all act on the two views found in
 * the constructor.
 */
package com.ixrovel.android.utils.sidepanel;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;

/**
 * Opens and closes a screen's side panel (the filters or collections column), a drawer of the
 * screen's drawer layout. Without a drawer layout the panel is simply shown or hidden.
 */
public final class SidePanelController {
    /** The screen's drawer layout, or null. */
    public final DrawerLayout drawerLayout;
    /** The side panel. */
    public final View panelView;
    /**
     * Runs after an opened or closed state in either mode, but the timing differs: drawers report
     * when their animation settles, and the plain mode reports at once.
     */
    private final Runnable onChange;

    public SidePanelController(Activity activity, int panelWidth, int panelId, int drawerLayoutId, int mainPanelId) {
        this(activity, null, panelWidth, panelId, drawerLayoutId, mainPanelId);
    }

    /**
     * @param onChange run after the panel opened or closed (may be null)
     * @param panelWidth the panel's width in pixels
     */
    public SidePanelController(Activity activity, Runnable onChange, int panelWidth, int panelId, int drawerLayoutId,
                               int mainPanelId) {
        this.onChange = onChange;
        this.panelView = activity.findViewById(panelId);
        View drawer = activity.findViewById(drawerLayoutId);
        // Anything other than a DrawerLayout, including a missing view, leaves this null and
        // switches the controller to plain show/hide.
        this.drawerLayout = drawer instanceof DrawerLayout ? (DrawerLayout) drawer : null;
        // The width is applied only when the panel already has layout params, which means it has a
        // parent; otherwise the layout's own width stays.
        if (panelView != null && panelView.getLayoutParams() != null) {
            ViewGroup.LayoutParams params = panelView.getLayoutParams();
            params.width = panelWidth;
            panelView.setLayoutParams(params);
        }
        // The listener is registered only once, here, so onChange can't be attached later.
        if (drawerLayout != null && onChange != null) {
            drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerOpened(View drawerView) {
                    onChange.run();
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    onChange.run();
                }
            });
        }
    }

    public boolean isOpen() {
        if (panelView == null) {
            return false;
        }
        if (drawerLayout != null) {
            // With a drawer, openness is the drawer's state and not the view's visibility, which
            // stays VISIBLE while the drawer is closed.
            return drawerLayout.isDrawerOpen(panelView);
        }
        return panelView.getVisibility() == View.VISIBLE;
    }

    public void setOpen(boolean open) {
        if (panelView == null) {
            return;
        }
        if (drawerLayout != null) {
            if (open) {
                drawerLayout.openDrawer(panelView);
            } else {
                drawerLayout.closeDrawer(panelView);
            }
        } else {
            // In plain mode, onChange runs on every call, even when the panel was already in the
            // requested state.
            panelView.setVisibility(open ? View.VISIBLE : View.GONE);
            if (onChange != null) {
                onChange.run();
            }
        }
    }

    public void setPanelOpen(boolean open) {
        setOpen(open);
    }

    public void close() {
        setOpen(false);
    }

    public void togglePanel() {
        // Reads the current state and then sets the opposite one, so it works in both modes.
        setOpen(!isOpen());
    }

    /** Closes the panel and keeps it from being swiped open. */
    public void disablePanel() {
        // The panel is closed before the lock, so LOCK_MODE_LOCKED_CLOSED keeps it closed from
        // then on.
        close();
        if (drawerLayout != null && panelView != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, panelView);
        }
    }

    /** Closes the panel and lets it be swiped open again. */
    public void reset() {
        if (drawerLayout != null && panelView != null) {
            // Unlocking comes first, so the panel can be swiped again after this close.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, panelView);
        }
        close();
    }
}
