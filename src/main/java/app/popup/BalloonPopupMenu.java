/*
 * Turns the arrow popup into a menu of BrushStyle rows, each with an optional icon, title and
 * click listener. Items are collected first, and their row views are inflated into a panel only on
 * the first show, guarded by built; later shows reuse those rows and only refresh which one looks
 * pressed. Selection is kept both in each item's selected flag and in selectedItem.
 */
package app.popup;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BalloonPopupMenu extends ArrowPopupWindow {

	private ArrayList<BrushStyle> items = new ArrayList<>();
	/**
	 * Set once the first show builds the rows, so items added afterwards never get a row view.
	 */
	private boolean built;
	private final LayoutInflater inflater;

	private BrushStyle selectedItem;
	private ViewGroup contentPanel;

	public BalloonPopupMenu(View anchorView) {
		super(anchorView);
		inflater = LayoutInflater.from(anchorView.getContext());
		contentPanel = (ViewGroup) inflater.inflate(R.layout.balloon_popup_menu_contents, null);
		setInnerContentPanel(contentPanel);

		Animation railAnimation = AnimationUtils.loadAnimation(anchorView.getContext(), R.anim.rail);
		railAnimation.setInterpolator(AnimationInterpolators.interpolator);
	}

	/**
	 * Clears every flag and marks the item at idx; an out-of-range idx leaves all items unselected
	 * but keeps the previous selectedItem.
	 */
	public final void selectItemAt(int idx) {
		int i = 0;
		for (BrushStyle item : items) {
			item.selected = false;

			if (i == idx) {
				item.selected = true;
				selectedItem = item;
			}
			i++;
		}
	}

	/**
	 * Matches with equals, so several equal items can all be flagged; selectedItem is set even
	 * when item is not in the list.
	 */
	public final void selectItem(BrushStyle item) {
		selectedItem = item;
		for (BrushStyle selectableItem : items) {
			selectableItem.selected = false;

			if (selectableItem.equals(item)) {
				selectableItem.selected = true;
			}
		}
	}

	public final void addItem(BrushStyle item) {
		items.add(item);
	}

	public final void addItems(BrushStyle... items) {
		addItems(Arrays.asList(items));
	}

	public final void addItems(List<BrushStyle> items) {
		for (BrushStyle item : items) {
			this.items.add(item);
		}
	}

	/**
	 * Links item and row: the container is what show presses for the selected item, and the item's
	 * id becomes the view id.
	 */
	protected void bindItemView(BrushStyle item, View v) {
		item.setContainer(v);
		v.setId(item.id);
		v.setFocusable(true);
		v.setClickable(true);
	}

	public void setAnchor(View anchor) {
		anchorView = anchor;
	}

	@Override
	public void show() {
		if (!built) {
			for (int i = 0; i < items.size(); i++) {
				BrushStyle item = items.get(i);

				String title = item.title;
				Drawable icon = item.icon;
				View.OnClickListener onClickListener = item.onClickListener;
				// During the build, the last item with its flag set becomes selectedItem,
				// replacing any earlier selectItem call.
				if (item.selected) {
					selectedItem = item;
				}

				// Here getContentPanel returns the row layout id, not the panel; the parent's
				// method of that name is private and unrelated.
				LinearLayout v = (LinearLayout) inflater.inflate(getContentPanel(), null);
				ImageView iconView = (ImageView) v.findViewById(R.id.icon1);
				TextView t = (TextView) v.findViewById(com.google.android.gms.R.id.title_view);

				int themeColor = getThemeColor();
				if (icon != null) {
					ViewUtils.tintDrawable(icon, themeColor);
					iconView.setImageDrawable(icon);
				} else {
					iconView.setVisibility(View.GONE);
				}

				if (title != null) {
					t.setText(title);
					t.setTextColor(themeColor);
					t.setVisibility(View.VISIBLE);
				} else {
					t.setVisibility(View.GONE);
				}

				if (onClickListener != null) {
					v.setOnClickListener(onClickListener);
				}
				bindItemView(item, v);

				contentPanel.addView(v);
			}
			built = true;
		}
		if (anchorView != null) {
			anchorView.setPressed(true);
			anchorView.setSelected(true);
		}

		// Only the selected item's container stays pressed; items not bound during the build
		// have no container and are skipped.
		if (selectedItem != null) {
			for (BrushStyle item : items) {
				if (item.container == null) {
					continue;
				}
				item.container.setPressed(false);
				if (item.equals(selectedItem)) {
					Log.i("BalloonPopupMenu", "selected : " + item.title);
					item.container.setPressed(true);
				}
			}
		}

		super.show();
	}

	/**
	 * The row layout inflated once per item; a subclass can override it to use another row layout.
	 */
	protected int getContentPanel() {
		return R.layout.balloon_popup_menu_item;
	}

	/**
	 * Because this override never reaches the base setter, placement stays 0 and applyAnimation
	 * keeps the style chosen in prepareAndMeasure.
	 */
	@Override
	public final void setPlacement(int newPlacement) {
		// Can't change placement
	}
}
