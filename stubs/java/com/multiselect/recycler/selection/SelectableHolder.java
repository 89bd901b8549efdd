package com.multiselect.recycler.selection;

import android.animation.StateListAnimator;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stand-in (see MultiSelectionManager) for the row holder of the multi-selection helper: shows
 * its selected state as the item view's activated state and background.
 */
public abstract class SelectableHolder extends RecyclerView.ViewHolder {
    private final MultiSelectionManager manager;
    private final Drawable defaultBackground;
    private Drawable selectionModeBackground;

    public SelectableHolder(View itemView, MultiSelectionManager manager) {
        super(itemView);
        this.manager = manager;
        this.defaultBackground = itemView.getBackground();
        if (manager != null) {
            manager.bindHolder(this);
        }
    }

    public void setActivated(boolean activated) {
        itemView.setActivated(activated);
        boolean selectionMode = manager != null && manager.isSelectable();
        itemView.setBackground(selectionMode && selectionModeBackground != null ? selectionModeBackground : defaultBackground);
    }

    public boolean isActivated() {
        return itemView.isActivated();
    }

    public void setSelectionModeBackgroundDrawable(Drawable drawable) {
        this.selectionModeBackground = drawable;
    }

    public void setSelectionModeStateListAnimator(StateListAnimator animator) {
    }

    public void setDefaultModeStateListAnimator(StateListAnimator animator) {
    }

    /** Called when the holder shows another row: takes that row's selected state. */
    protected void onRebind() {
        if (manager != null) {
            manager.refresh(this);
        }
    }
}
