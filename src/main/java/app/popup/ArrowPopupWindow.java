/*
 * Shows a popup window with a pointing arrow next to an anchor view, built on PopupBase. The
 * constructor inflates a fixed layout with a scrollable body, an up arrow and a down arrow;
 * callers then fill the inner panel through setInnerContentPanel or inflateContent. show measures
 * the content, picks a spot above or below the anchor, aims the visible arrow at the anchor's
 * centre, chooses an animation and displays the window, and showAt does the same for any screen
 * rectangle. After show, an orientation listener re-shows the popup when the anchor moves, and
 * onShown and onDismiss stop that listener and clear the anchor's pressed and selected state.
 */
package app.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.v7.content.res.AppCompatResources;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.android.utils.DateFormatUtils;
import com.ixrovel.android.utils.PopupUtils;
import com.ixrovel.android.utils.ScreenUtils;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.util.RunnableUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class ArrowPopupWindow extends PopupBase {
	private final int layoutId = R.layout.popup_with_arrow_black;
	private final ImageView arrowDown;
	private final ImageView arrowUp;
	/**
	 * Created in show only while null and set back to null by stopOrientationTracking, so each new
	 * tracker records the anchor's position as it was at that show.
	 */
	private OrientationTracker orientationTracker;
	/**
	 * Selects the branch taken in applyAnimation; it stays 0, the default branch, unless
	 * setPlacement is called.
	 */
	private int placement;
	protected LayoutInflater layoutInflater;

	public ArrowPopupWindow(View anchorView) {
		super(anchorView);
		layoutInflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		contentView = layoutInflater.inflate(layoutId, null);

		View scrollView = contentView.findViewById(R.id.scroll);
		// The scroll body gets the themed balloon background, and it is tinted with the
		// balloonPopupBgColor attribute only when DateFormatUtils.isLegacy() is false.
		if (scrollView != null) {
			Drawable backgroundDrawable = AppCompatResources.getDrawable(context,
					ViewUtils.getAttrResourceId(context, R.attr.balloon_popup_background));
			if (!DateFormatUtils.isLegacy()) {
				ViewUtils.tintDrawable(backgroundDrawable, ViewUtils.getAttrColor(context, R.attr.balloonPopupBgColor));
			}
            ViewUtils.setBackground(scrollView, backgroundDrawable);
        }

		ImageView arrowUp = (ImageView) contentView.findViewById(R.id.arrow_up);
		if (arrowUp != null) {
			arrowUp.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_popover_arrow_top));
		}

		ImageView arrowDown = (ImageView) contentView.findViewById(R.id.arrow_down);
		if (arrowDown != null) {
			arrowDown.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_popover_arrow_bottom));
		}

		// Registers a TouchInterceptor, so a touch outside the popup dismisses it and any other
		// touch reaches onShown.
		installTouchInterceptor(true);

		this.arrowDown = (ImageView) contentView.findViewById(R.id.arrow_down);
		this.arrowUp = (ImageView) contentView.findViewById(R.id.arrow_up);

		// Hands the view to the PopupWindow; prepareAndMeasure throws IllegalStateException if
		// contentView is still null when showing.
		setContentView(contentView);
	}

	/**
	 * Runs from PopupBase.handleTouch on every touch inside the popup, so the first such touch
	 * stops orientation re-positioning and releases the anchor's pressed and selected look.
	 */
	@Override
	protected final void onShown() {
		super.onShown();
		stopOrientationTracking();
		clearAnchorState();
	}

	/**
	 * Appends to the content_panel container of the inflated layout; each call adds another child.
	 */
	public void setInnerContentPanel(View contentPanel) {
		getContentPanel().addView(contentPanel);
	}

	private ViewGroup getContentPanel() {
		return (ViewGroup) contentView.findViewById(R.id.content_panel);
	}

	/**
	 * Inflates the layout straight into the content panel with attachToRoot true, so the returned
	 * view is the content panel itself, not the new child.
	 */
	protected final View inflateContent(int contentPanelId) {
		return LayoutInflater.from(context).inflate(contentPanelId, getContentPanel(), true);
	}

	public void setPlacement(int placement) {
		this.placement = 3;
	}

	/**
	 * prepareAndMeasure must run first, because it fills anchorRect and measures contentView,
	 * which every step below reads.
	 */
	public void show() {
		prepareAndMeasure();
		if (anchorView != null) {
			anchorView.setPressed(true);
			anchorView.setSelected(true);
		}

		Rect anchorRect = this.anchorRect;
		final int contentWidth = contentView.getMeasuredWidth();
		final int contentHeight = getContentHeight();

		int windowWidth = 0;
		int windowHeight = 0;

		// Inside an Activity the bounds come from its android.R.id.content view; otherwise the
		// full screen size from ScreenUtils is used.
		if (anchorView.getContext() instanceof Activity) {
			View decorView =
					((Activity) anchorView.getContext()).getWindow().getDecorView();
			View content = decorView.findViewById(android.R.id.content);
			windowWidth = content.getWidth();
			windowHeight = content.getHeight();
		} else {
			Point screenSize = ScreenUtils.getScreenSize(anchorView.getContext());
			windowWidth = screenSize.x;
			windowHeight = screenSize.y;
		}

		// Centres the popup on the anchor, keeping a 10 px margin on each side. Example: anchor
		// centre 100, content width 300, window 1080 gives 100 - 150 = -50, clamped up to 10.
		int xPos = clamp(anchorRect.centerX() - contentWidth / 2, 10, windowWidth - contentWidth - 10);

		boolean onTop = true;
		// Prefers the space above the anchor; if the content is taller than the anchor's top, the
		// popup starts at the anchor's vertical middle instead and the up arrow is used. Example:
		// top 150, bottom 250, height 400 gives yPos 200 and onTop false.
		int yPos = anchorRect.top - contentHeight;
		if (contentHeight > anchorRect.top) {
			yPos = anchorRect.top + (anchorRect.bottom - anchorRect.top) / 2;
			onTop = false;
		}

		// A popup taller than half the window that would end within 100 px of the bottom is lifted
		// by 60 px; the check after it still keeps the popup at least 20 px from the top.
		if (yPos + contentHeight > windowHeight - 100 && contentHeight > windowHeight / 2) {
			yPos -= 60;
		}

		if (yPos < 20) {
			yPos = 20;
		}

		// The offset is the anchor centre measured from the popup's left edge, clamped so the
		// whole arrow stays inside the popup. Continuing the example: 100 - 10 = 90, and with a 40
		// px arrow clamp(90, 20, 280) keeps 90.
		int arrowHorizOffset = anchorRect.centerX() - xPos;
		int w = arrowUp.getMeasuredWidth() / 2;
		arrowHorizOffset = clamp(arrowHorizOffset, w, contentWidth - w);

		// A popup above the anchor shows the down arrow, and one below it shows the up arrow.
		setArrowMargin(onTop ? R.id.arrow_down : R.id.arrow_up, arrowHorizOffset);

		applyAnimation(windowWidth, anchorRect.centerX(), onTop);

		PopupUtils.showAtLocation(popupWindow, anchorView, Gravity.NO_GRAVITY, xPos, yPos);

		// Tracking starts only after the window is shown, and the listener is enabled only if the
		// device can report orientation.
		if (orientationTracker == null) {
			orientationTracker = new OrientationTracker(context);
			if (orientationTracker.canDetectOrientation()) orientationTracker.enable();
		}
	}

	/**
	 * Like show(), but for a given rectangle in screen coordinates. The rectangle is shifted into
	 * root coordinates in place, so the caller's Rect is modified. The extraHeight argument is
	 * extra height required above the anchor. Below the anchor, the popup starts at its bottom
	 * edge.
	 */
	public void showAt(Rect anchorRect, int extraHeight) {
		// Converts the screen rectangle into root-view coordinates, the same frame
		// prepareAndMeasure uses for its own anchorRect.
		int[] parent = new int[2];
		anchorView.getRootView().getLocationOnScreen(parent);
		anchorRect.offset(-parent[0], -parent[1]);
		prepareAndMeasure();
		final int contentWidth = contentView.getMeasuredWidth();
		final int contentHeight = getContentHeight();

		// Here the window size always comes from the default display, unlike show, which prefers
		// the Activity's content view.
		int windowWidth = windowManager.getDefaultDisplay().getWidth();
		int windowHeight = windowManager.getDefaultDisplay().getHeight();

		int xPos = clamp(anchorRect.centerX() - contentWidth / 2, 10, windowWidth - contentWidth - 10);

		boolean onTop = true;
		int yPos = anchorRect.top - contentHeight;
		// extraHeight counts toward the space needed above, so the popup can flip below even when
		// the content alone would fit. Example: top 300, height 250, extra 100 gives 350 > 300, so
		// it goes below.
		if (contentHeight + extraHeight > anchorRect.top) {
			yPos = anchorRect.top + (anchorRect.bottom - anchorRect.top);
			onTop = false;
		}

		if (yPos < 20) {
			yPos = 20;
		}

		int arrowHorizOffset = anchorRect.centerX() - xPos;
		int w = arrowUp.getMeasuredWidth() / 2;
		arrowHorizOffset = clamp(arrowHorizOffset, w, contentWidth - w);

		setArrowMargin(onTop ? R.id.arrow_down : R.id.arrow_up, arrowHorizOffset);

		applyAnimation(windowWidth, anchorRect.centerX(), onTop);

		// An already visible popup is moved in place rather than shown again; any exception from
		// showing or updating is logged and swallowed.
		try {
			if (popupWindow.isShowing()) {
				popupWindow.update(xPos, yPos, popupWindow.getWidth(), popupWindow.getHeight(), true);
			} else {
				PopupUtils.showAtLocation(popupWindow, anchorView, Gravity.NO_GRAVITY, xPos, yPos);
			}
		} catch (Exception e) {
			Log.e("CustomPopupWindowWithArrow", "Problem with window.showAtLocation: " + e.getMessage(), e);
		}
	}

	/**
	 * Picks an animation style from placement and from whether the popup opens upward, and clears
	 * the style to 0 when animations are off in preferences. Each placement case sets its style
	 * and returns early, while the default case leaves the style that prepareAndMeasure set.
	 */
	private void applyAnimation(int windowWidth, int anchorXCenter, boolean onTop) {
		PopupWindow tempPopup;

		int animationStyle = 0;
		if (preferences.isAnimationEnabled()) {
			int xPos = anchorXCenter - arrowUp.getMeasuredWidth() / 2;
			switch (placement) {
				case 4:
					// Pick the animation from the anchor's horizontal position in the window
					int quarterWidth = windowWidth / 4;
					// xPos is the arrow's left edge, compared against quarters of the window.
					// Example: width 1080 gives a quarter of 270, so an anchor centred at 200 with
					// a 40 px arrow (xPos 180) gets the Left style.
					if (xPos <= quarterWidth) {
						tempPopup = popupWindow;
						if (onTop) {
							animationStyle = R.style.Animations_PopUpMenu_Left;
						} else {
							animationStyle = R.style.Animations_PopDownMenu_Left;
						}
						tempPopup.setAnimationStyle(animationStyle);
					} else if (xPos > quarterWidth && xPos < quarterWidth * 3) {
						tempPopup = popupWindow;
						if (onTop) {
							animationStyle = R.style.Animations_PopUpMenu_Center;
						} else {
							animationStyle = R.style.Animations_PopDownMenu_Center;
						}
						tempPopup.setAnimationStyle(animationStyle);
					} else {
						popupWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Right);
					}
					return;
				case 3:
					tempPopup = popupWindow;
					if (onTop) {
						animationStyle = R.style.Animations_PopUpMenu_Center;
					} else {
						animationStyle = R.style.Animations_PopDownMenu_Center;
					}
					tempPopup.setAnimationStyle(animationStyle);
					return;
				case 2:
					tempPopup = popupWindow;
					if (onTop) {
						animationStyle = R.style.Animations_PopUpMenu_Right;
					} else {
						animationStyle = R.style.Animations_PopDownMenu_Right;
					}
					tempPopup.setAnimationStyle(animationStyle);
					return;
				case 1:
					tempPopup = popupWindow;
					if (onTop) {
						animationStyle = R.style.Animations_PopUpMenu_Left;
					} else {
						animationStyle = R.style.Animations_PopDownMenu_Left;
					}
					tempPopup.setAnimationStyle(animationStyle);
					return;
				default:
					return;
			}
		} else {
			tempPopup = popupWindow;
			animationStyle = 0;
		}

		tempPopup.setAnimationStyle(animationStyle);
	}

	/**
	 * Shows one arrow and makes the other INVISIBLE rather than GONE, so both keep their space in
	 * the layout. leftMargin is the offset minus half the arrow width, which puts the arrow's
	 * centre on the offset; for example, offset 90 and width 40 give a margin of 70.
	 */
	private void setArrowMargin(int arrowId, int margin) {
		View arrowView = arrowId == R.id.arrow_up ? arrowUp : arrowDown;
		View hiddenArrow = arrowId == R.id.arrow_up ? arrowDown : arrowUp;

		int width = arrowUp.getMeasuredWidth();

		ViewUtils.setMirrored(arrowView, !DateFormatUtils.isLegacy());

		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) arrowView.getLayoutParams();
		param.leftMargin = margin - width / 2;
		arrowView.setVisibility(View.VISIBLE);
		hiddenArrow.setVisibility(View.INVISIBLE);
	}

	public final View getContentView() {
		return contentView;
	}

	private void clearAnchorState() {
		if (anchorView != null) {
			anchorView.setPressed(false);
			anchorView.setSelected(false);
		}
	}

	/**
	 * Runs the dismissal on the main thread: on the main looper it goes through
	 * RunnableUtils.runOnUiThread, otherwise it is scheduled on RxAndroid's main-thread scheduler.
	 * The anchor is reset later in onDismiss, which PopupBase wires to the PopupWindow's dismiss
	 * listener.
	 */
	@Override
	public final void dismiss() {
		Runnable dismissAction = () -> {
			stopOrientationTracking();
			DialogUtils.dismissPopup(popupWindow);
		};

		if (Looper.getMainLooper() == Looper.myLooper()) {
			RunnableUtils.runOnUiThread(dismissAction);
		} else {
			AndroidSchedulers.mainThread().scheduleDirect(dismissAction);
		}
	}

	/**
	 * Reached through the PopupWindow's dismiss listener, so it also runs when the window closes
	 * by other means; the base call notifies onDismissListener first.
	 */
	@Override
	public void onDismiss() {
		super.onDismiss();
		stopOrientationTracking();
		clearAnchorState();
	}

	/**
	 * A second call finds the field null and does nothing.
	 */
	private void stopOrientationTracking() {
		if (orientationTracker != null) {
			orientationTracker.disable();
			orientationTracker = null;
		}
	}

	/**
	 * Checks min before max, so when max is below min (content wider than the window minus its
	 * margins) the result is min for x below min and max otherwise. Example: clamp(50, 10, -110)
	 * returns -110.
	 */
	private static int clamp(int x, int min, int max) {
		if (x < min) {
			return min;
		}
		return x > max ? max : x;
	}

	/**
	 * Fills the popup_title view and paints it with the balloonPopupColor theme attribute.
	 */
	public final void setTitle(String title) {
		TextView textView = (TextView) findTitleView(R.id.popup_title);
		textView.setText(title);
		textView.setTextColor(getThemeColor());
	}

	public final void hideTitle() {
		((TextView) findTitleView(R.id.popup_title)).setVisibility(View.GONE);
	}

	protected final int getThemeColor() {
		return ViewUtils.getAttrColor(context, R.attr.balloonPopupColor);
	}

	private View findTitleView(@IdRes int resId) {
		return contentView.findViewById(R.id.popup_title);
	}

	/**
	 * Remembers the anchor's screen position when created and, on any orientation event while
	 * enabled, rebuilds the popup if the anchor has moved. The enabled flag mirrors enable and
	 * disable, so events arriving after disable are ignored.
	 */
	private final class OrientationTracker extends OrientationEventListener {
		private boolean enabled;
		private final int[] anchorLocation = new int[2];

		private OrientationTracker(Context context) {
			super(context);
			anchorView.getLocationOnScreen(anchorLocation);
		}

		@Override
		public final void enable() {
			super.enable();
			this.enabled = true;
		}

		@Override
		public final void disable() {
			super.disable();
			this.enabled = false;
		}

		@Override
		public final void onOrientationChanged(int orientation) {
			if (enabled) {
				int[] newAnchorLocation = new int[2];
				anchorView.getLocationOnScreen(newAnchorLocation);
				// A re-show happens only when both x and y differ; show then recomputes the
				// position from the anchor's current bounds.
				if (newAnchorLocation[0] != anchorLocation[0]
						&& newAnchorLocation[1] != anchorLocation[1]) {
					dismiss();
					show();
				}
			}
		}
	}
}
