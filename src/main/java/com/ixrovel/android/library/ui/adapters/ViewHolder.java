/*
 * Base RecyclerView row holder that adds multi-selection, action mode and an overflow context
 * menu. The constructor sets the row as its own click and long-click listener, disables state list
 * animators on API 21 and above, and installs a selection background. onClick and onLongClick
 * share one MultiSelectionManager and one LibraryActivity2 listener. A tap on the overflow button
 * with nothing selected opens a menu built by populateMenuItems. A long press starts action mode
 * and selects the row, and later taps change the selection, with action mode ending when the only
 * selected row is tapped. Subclasses supply menu entries, the plain click action and per-row
 * refresh.
 */
package com.ixrovel.android.library.ui.adapters;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.IconizedMenu;
import android.support.v7.widget.IconizedMenuHelper;
import android.support.v7.widget.RecyclerView;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.Optional;

import com.hw.cookie.common.util.ContextHelper;
import com.ixrovel.android.library.activities.LibraryActivity2;
import com.ixrovel.android.utils.DisplayUtils;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.multiselect.recycler.selection.MultiSelectionManager;
import com.multiselect.recycler.selection.SelectableHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewHolder extends SelectableHolder implements View.OnClickListener, View.OnLongClickListener {

	private static final String TAG = "ViewHolder";

	protected final RecyclerView.Adapter<? extends ViewHolder> adapter;
	protected final Context context;

	protected final MultiSelectionManager multiSelector;
	/**
	 * Never null: the constructor falls back to a default listener, so the action mode calls need
	 * no null checks.
	 */
	private final LibraryActivity2 multiSelectListener;
	@Nullable
	@BindView(R.id.more_btn)
	public ImageButton mOverFlowBtn;

	public ViewHolder(RecyclerView.Adapter<? extends ViewHolder> adapter, LibraryActivity2 multiSelectListener, View itemView, MultiSelectionManager multiSelector) {
		super(itemView, multiSelector);
		this.adapter = adapter;
        this.multiSelectListener = ContextHelper.defaultIfNull(multiSelectListener, LibraryActivity2.DEFAULT_LISTENER);
        this.multiSelector = multiSelector;
		this.context = itemView.getContext();

		// Called from the constructor, so an override runs before the subclass's own fields are
		// set.
		initViewListeners(itemView);

		// Disable the state list animators on API 21 and above
		if (DisplayUtils.hasApiLevel(Build.VERSION_CODES.LOLLIPOP)) {
			this.setSelectionModeStateListAnimator(null);
			this.setDefaultModeStateListAnimator(null);
		}

		// Also called during construction; a null result keeps the superclass's default selection
		// background.
		Drawable selectionModeBackgroundDrawable = getSelectionModeBackgroundDrawable(itemView.getContext());
		if (selectionModeBackgroundDrawable != null) {
			this.setSelectionModeBackgroundDrawable(selectionModeBackgroundDrawable);
		}
	}

	public void initViewListeners(View itemView) {
		itemView.setOnClickListener(this);
		itemView.setOnLongClickListener(this);
	}

	protected Drawable getSelectionModeBackgroundDrawable(Context context) {
		TypedValue typedValue = new TypedValue();
		Theme theme = context.getTheme();
		// The resolved data is used directly as a colour, so the attribute is expected to hold a
		// colour value.
		theme.resolveAttribute(R.attr.longPressSelectedBg, typedValue, true);

		ColorDrawable selectionStateOnDrawable = new ColorDrawable(typedValue.data);
		StateListDrawable selectionModeBackgroundDrawable = new StateListDrawable();
		selectionModeBackgroundDrawable.addState(new int[] {
				android.R.attr.state_activated
		}, selectionStateOnDrawable);
		// The wildcard is added last because StateListDrawable uses the first matching state;
		// activated rows get the colour and all others no background.
		selectionModeBackgroundDrawable.addState(StateSet.WILD_CARD, null);

		return selectionModeBackgroundDrawable;
	}

	public void viewClicked(View clickedView) {
	}

	@Override
	@Optional
	@OnClick
	public void onClick(View v) {

		// The overflow button opens its menu only when nothing is selected; during multi-selection
		// a tap on it falls through to the selection logic below.
		if (v.getId() == R.id.more_btn && (multiSelector == null || multiSelector.getSelectedPositions().size() == 0)) {
			showContextMenu(v);
			return;
		}

		if (multiSelector == null) {
			viewClicked(v);
			return;
		}

		final int adapterPosition = getAdapterPosition();
		// With exactly one selected row, tapping that row ends action mode instead of leaving an
		// empty selection.
		if (multiSelector.isSelected(adapterPosition) && multiSelector.getSelectedPositions().size() == 1) {
			exitActionMode();
		} else if (multiSelector.getSelectedPositions().isEmpty() || isItemSelectable()) {
			// A false result means the tap was not taken as a selection, so it is handled as a
			// plain click.
			if (!multiSelector.tapSelection(this)) {
				viewClicked(v);
			} else {
				updateActionBarTitle(multiSelector.getSelectedPositions().size());
			}
		}
		// Runs on every path that reaches here, including the exit from action mode.
		refreshItemWhenSelected(adapterPosition);
	}

	protected void showContextMenu(View v) {
		IconizedMenu menu = new IconizedMenu(v.getContext(), v);
		List<MenuEntry> menuItems = new ArrayList<>();
		populateMenuItems(menuItems);
		IconizedMenuHelper.populateMenu(menu, menuItems);
		menu.show();
	}

	public boolean isItemSelectable() {
		return true;
	}

	protected void updateActionBarTitle(int itemsCount) {
		this.multiSelectListener.onSelectionCountChanged(itemsCount);
		// A count of zero also clears the manager so its state matches the finished selection.
		if (itemsCount == 0) this.multiSelector.clearSelections();
	}

	protected void populateMenuItems(List<MenuEntry> menuItems) { }

	@Override
	@Optional
	@OnLongClick
	public boolean onLongClick(View v) {

		if (v.getId() == R.id.more_btn && (multiSelector == null || multiSelector.getSelectedPositions().size() == 0)) {
			showContextMenu(v);
		} else if (multiSelector != null) {
			// Action mode starts before the row is selected so the listener is in selection mode
			// when the count update arrives.
			startActionMode();
			multiSelector.setSelected(this, true);
			updateActionBarTitle(multiSelector.getSelectedPositions().size());
			refreshItemWhenSelected(getAdapterPosition());
		} else {
			// Returning false lets the long press go unhandled when there is no selection manager.
			return false;
		}

		return true;
	}

	@Override
	public void setActivated(boolean activated) {
        super.setActivated(activated);
        this.refreshOverflowVisibility();
    }

	public void refreshOverflowVisibility() {
		// The overflow button is shown only while no row is selected, and it is hidden during
		// multi-selection.
		ViewUtils.setShown(mOverFlowBtn, multiSelector == null || multiSelector.getSelectedPositions().size() == 0);
        refreshItemWhenSelected(getAdapterPosition());
    }

	protected void refreshItemWhenSelected(int position) {

	}

	private void startActionMode() {
		this.multiSelectListener.startActionMode();
	}

	private void exitActionMode() {
		this.multiSelectListener.finishActionMode();
	}

    @Override
    protected void onRebind() {
        // Without a selection manager, the superclass rebind logic is skipped.
        if (multiSelector != null) {
            super.onRebind();
        }
    }
}
