/*
 * Applies a pagination mode picked from the balloon menu. If it differs from the controller's
 * current mode, the controller's mode and toolbar icon are updated, the menu is dismissed, and the
 * controller's listener is told when one is set. Picking the mode already in use does nothing and
 * leaves the menu open.
 */
package com.ixrovel.android.reader.views;

import android.view.View;

import app.popup.BalloonPopupMenu;

final class PaginationClickListener implements View.OnClickListener {
    private final PaginationController owner;
    private final Pagination pagination;
    private final BalloonPopupMenu menu;

    @Override
    public final void onClick(View v) {
        PaginationController controller = this.owner;
        Pagination pagination = this.pagination;
        BalloonPopupMenu menu = this.menu;
        if (controller.pagination != pagination) {
            controller.pagination = pagination;
            controller.updateButton();
            menu.dismiss();
            if (controller.listener != null) {
                controller.listener.onPaginationChanged(controller.pagination);
            }
        }
    }

    PaginationClickListener(PaginationController owner, Pagination pagination, BalloonPopupMenu menu) {
        this.owner = owner;
        this.pagination = pagination;
        this.menu = menu;
    }
}
