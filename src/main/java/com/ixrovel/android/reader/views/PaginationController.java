/*
 * Holds the reader's pagination mode, which is horizontal by default, with horizontal and vertical
 * offered in that order. A tap on the pagination button opens a balloon menu that marks the
 * current mode. Each item carries a PaginationClickListener that changes the mode, refreshes the
 * toolbar icon and notifies the listener.
 */
package com.ixrovel.android.reader.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;

import com.ixrovel.android.library.view.Toolbar;
import com.ixrovel.assimil.de.en_uk.german.R;

import app.popup.BalloonPopupMenu;
import app.popup.BrushStyle;

import java.util.ArrayList;
import java.util.List;

public final class PaginationController {
    public Pagination pagination;
    public PaginationListener listener;
    /**
     * Public and mutable; onPaginationClicked lists whatever it holds, in order.
     */
    public List<Pagination> paginations = new ArrayList<>();
    private final Context context;
    private final Toolbar toolbar;

    public interface PaginationListener {
        void onPaginationChanged(Pagination pagination);
    }

    public PaginationController(Context context, Toolbar toolbar) {
        this.context = context;
        this.toolbar = toolbar;
        pagination = Pagination.Horizontal;
        paginations = new ArrayList<>();
        paginations.add(Pagination.Horizontal);
        paginations.add(Pagination.Vertical);
    }

    public final void onPaginationClicked(View view) {
        BalloonPopupMenu popup = new BalloonPopupMenu(view);
        for (Pagination pagination : paginations) {
            String label = context.getString(pagination.title);
            Drawable icon = AppCompatResources.getDrawable(context, pagination.drawable);
            // Every item shares this popup, so choosing an item can dismiss the whole menu.
            popup.addItems(new BrushStyle[]{new BrushStyle(label, icon, pagination == this.pagination, new PaginationClickListener(this, pagination, popup))});
        }
        popup.show();
    }

    public void updateButton() {
        // Shows the current mode's icon on the toolbar's pagination button.
        toolbar.setButtonDrawable(R.id.epub3_pagination, pagination.drawable);
    }
}
