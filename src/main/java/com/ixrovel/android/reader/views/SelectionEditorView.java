/*
 * Draws the current highlight selection over the page, with its two drag handles and an optional
 * magnifier, and turns touches on this view into calls on a HighlightPresenter. The presenter
 * sends selection boxes, keyed by page index and in page coordinates, through onSelectionUpdated
 * and showSelectionPopupFor. onDraw moves them to view coordinates with the offset that
 * LayoutProvider.highlightScroll writes into layoutOffset, then hands them to AnnotationRenderer.
 * On touch down the view either grabs a handle of the current highlight or starts a new selection;
 * moves feed the presenter's selectionState and the magnifier point, and up or cancel ends the
 * gesture. setPresenter, setLayoutProvider, setAnnotationRenderer and setTouchDispatcher are all
 * needed before touches work, and onTouchEvent returns false until setPresenter has run.
 */
package com.ixrovel.android.reader.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.hw.cookie.common.util.ContextHelper;
import com.hw.cookie.common.collections.ActionMap;
import com.hw.cookie.common.collections.MultiValueMapFactory;
import com.hw.cookie.ebookreader.model.Highlight;
import com.hw.cookie.ebookreader.model.HighlightStyle;
import com.hw.cookie.ebookreader.model.PageTile;
import com.hw.jpaper.util.PPoint;
import com.hw.jpaper.util.PRectangle;
import com.ixrovel.android.prefs.ReaderPreferenceManager;
import com.ixrovel.android.reader.dialogs.SelectionPopup;
import com.ixrovel.android.reader.model.BitmapPortion;
import com.ixrovel.android.reader.model.TouchInfo;
import com.ixrovel.android.reader.presenters.AnnotationPresenter;
import com.ixrovel.android.reader.presenters.HighlightPresenter;
import com.ixrovel.android.reader.presenters.ThemePresenter;
import com.ixrovel.android.reader.rendering.AnnotationRenderer;
import com.ixrovel.android.utils.CanvasUtils;
import com.ixrovel.android.utils.ColorUtils;
import com.ixrovel.android.utils.DisplayUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.util.CollectionUtils;
import com.ixrovel.util.PageRectUtils;

import logging.core.Logger;

import java.util.Collection;
import java.util.List;

/**
 * A view which displays handles in view of selection.
 * Those handles are used to allow resizing of highlight or highlight creation.
 */
public class SelectionEditorView extends View implements HighlightPresenter.SelectionView, TouchDispatcher.TouchTarget {

	/**
	 * Double taps are ignored by this touch target.
	 */
	@Override
    public void onDoubleTap(MotionEvent e) {

    }

    /**
     * Top-left corner of a handle drawable in page coordinates, before the layout offset is added,
     * with the page index that isTouchOnHandle compares with the touched page.
     */
    private final class HandlePosition {

		final int pageIndex;
		final Point position;

		public HandlePosition(final int pageIndex, final Point position) {
			this.pageIndex = pageIndex;
			this.position = position;
		}

		@Override
		public final String toString() {
			return "HandlePosition{" +
				   "pageIndex=" + pageIndex +
				   ", position=" + position +
				   '}';
		}
	}

	/**
	 * A selection box together with the page key it came from; box is null when no page in the
	 * scanned range had any boxes.
	 */
	private final class BoxInfo {

		final int pageIndex;
		final PRectangle box;

		public BoxInfo(final int pageIndex, final PRectangle box) {
			this.pageIndex = pageIndex;
			this.box = box;
		}

		@Override
		public final String toString() {
			return "BoxInfo{" +
				   "pageIndex=" + pageIndex +
				   ", box=" + box +
				   '}';
		}
	}

	/**
	 * Supplies the rendered bitmap and its source bounds for the magnifier; a null result makes
	 * onDraw skip the magnifier for that frame.
	 */
	public interface MagnifierBitmapProvider {
		BitmapPortion getBitmapPortion(Rect rect, boolean magnifyOnRight);
	}

	/**
	 * Static but recreated by every constructor, so all instances share the paints of the most
	 * recently built view.
	 */
	private static Paint fillPaint;

	private static Paint linePaint;

	/**
	 * Which handle a touch hit; position tells the presenter which end of the highlight to move,
	 * and None is never passed to editHighlight because onTouchEvent checks for it first.
	 */
	private enum SelectionHandle {
		None(HighlightPresenter.HighlightPosition.Beginning, 0),
		Left(HighlightPresenter.HighlightPosition.Beginning, R.drawable.ic_handle),
		Right(HighlightPresenter.HighlightPosition.End, R.drawable.ic_handle),;

		/**
		 * Left and Right use the same drawable resource; None has id 0 and is never loaded.
		 */
		protected int drawableId;
		public final HighlightPresenter.HighlightPosition position;

		SelectionHandle(final HighlightPresenter.HighlightPosition position, int drawableId) {
			this.drawableId = drawableId;
			this.position = position;
		}

		public final boolean isLeft() {
			return this == Left;
		}

		public final boolean isRight() {
			return this == Right;
		}
	}

	/**
	 * Used when no bitmap provider is set: it draws page content into a canvas that onDraw has
	 * already scaled by two and clipped to the magnifier.
	 */
	public interface MagnifyingGlassDrawer {
		void onDrawMagnifyingGlass(Canvas canvas, final boolean doublePageModeActive);
	}

	/**
	 * highlightScroll fills the given point with the translation for a page, getPageModelAt(-1)
	 * supplies the selection bounds, and getTouchInfoAt maps view coordinates to touch info.
	 */
	public interface LayoutProvider {
		void highlightScroll(int pageIndex, PPoint layoutOffset);

		PageTile getPageModelAt(int pageIndex);

		TouchInfo getTouchInfoAt(int x, int y);
	}

	/**
	 * Filled by highlightScroll and read by onDraw, findHandleAt and popup placement, so it has to
	 * be refreshed whenever currentPageIndex changes.
	 */
	private final PPoint layoutOffset = new PPoint();
	private final Paint whitePaint;

	/**
	 * Page index to boxes; setSelection turns null into an empty map.
	 */
	private ActionMap<Integer, PRectangle> selection;

	/**
	 * Position of the magnifier
	 */
	private Point magnifierPosition;

	/**
	 * Whether magnifier is displayed on right of scroll-view
	 */
	private boolean magnifyOnRight;

	private final Drawable leftHandleDrawable;
	private final Drawable rightHandleDrawable;

	private Drawable loupeDrawable;
	/**
	 * Destination rectangle reused by onDraw so no rectangle is allocated per frame for the bitmap
	 * copy.
	 */
	private final Rect auxRect;
	// content variables
	private Highlight currentHighlight;

    /**
     * Replaced on every touch event; in side-zone mode onSelectionUpdated may replace it with the
     * info at (0, 0).
     */
    private TouchInfo touchInfo;

	// state variables
	private boolean finished = false;
	private boolean handlesActive;
	/**
	 * Vertical center of the box the magnifier follows, in page coordinates; set in
	 * onSelectionUpdated.
	 */
	private int midY;

	private ThemePresenter colorPresenter;
	/**
	 * Width is set only in onSizeChanged. Height is reset to 0 on touch down and by each selection
	 * update and then set to four times a box height; 0 makes onDraw skip the magnifier.
	 */
	private int magnifierWidth;
	private int magnifierHeight;
	private HighlightPresenter presenter;
	private LayoutProvider pageBitmapProvider;
	private PageView pageView;
    private AnnotationRenderer annotationRenderer;
	private TouchDispatcher        touchDispatcher;

	// Preferences
	private ReaderPreferenceManager preferences;

	/**
	 * Highlight color already combined with the style's base color by setColor.
	 */
	private int color;
	private HighlightStyle highlightStyle;

	/**
	 * Page whose layout offset is used; onDraw treats 0 as unset and asks the presenter for the
	 * current page.
	 */
	private int currentPageIndex;
	private MagnifierBitmapProvider magnifierBitmapProvider = null;
	private MagnifyingGlassDrawer magnifyingGlassDrawer = null;
	/**
	 * Also acts as the gate in onTouchEvent: no touches are handled until it is set.
	 */
	private AnnotationPresenter presenters;

	/**
	 * Created lazily in showSelectionPopupFor and set back to null by getTouchState.
	 */
	private SelectionPopup selectionPopup;

	/**
	 * Paints and drawables are prepared here, so drawing can happen as soon as the presenter and
	 * providers are attached.
	 */
	public SelectionEditorView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		linePaint = new Paint();
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setStrokeWidth(2.f);

		whitePaint = new Paint();
		whitePaint.setStyle(Paint.Style.FILL);
		whitePaint.setColor(Color.WHITE);

		selection = MultiValueMapFactory.emptyMap();

		leftHandleDrawable = loadDrawable(SelectionHandle.Left.drawableId);
		rightHandleDrawable = loadDrawable(SelectionHandle.Right.drawableId);
		loupeDrawable = loadDrawable(R.drawable.loupe);

		auxRect = new Rect();
	}

	public void setReaderPreferences(final ReaderPreferenceManager preferences) {
		this.preferences = preferences;
	}

	public void onFinish() {
		finished = true;
	}

	public void setPageView(final PageView pageView) {
		this.pageView = pageView;
	}

	public void setTouchDispatcher(final TouchDispatcher touchDispatcher) {
		this.touchDispatcher = touchDispatcher;
	}

	public void setTouchInfo(TouchInfo touchInfo) {
		this.touchInfo = touchInfo;
	}

    /**
     * Needs the loupe drawable, preferences and the DISPLAY_MAGNIFIER preference; because it is
     * read on every draw, turning the preference on takes effect at once, but the size is computed
     * only on the next size change.
     */
    private boolean isMagnifierEnabled() {
		return loupeDrawable != null && preferences != null && ReaderPreferenceManager.BooleanPref.DISPLAY_MAGNIFIER.getValue(preferences.sharedPreferences);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Example: a 1080x1920 view gives width 540 and height (int) 324.0 = 324.
		if (isMagnifierEnabled()) {
			// compute magnifier width and height
			// width = min(view-width and height) / 2
			// height = width * 0.6 arbitrary ratio
			magnifierWidth = Math.min(w, h) / 2;
			magnifierHeight = (int) (magnifierWidth * .6);

			// magnifierWidth/Height take into account the dimensions of the loupe drawable to draw black background inside
			// we adjust the magnifier so that there is always enough space to draw this kind of transparent background
			int minW = loupeDrawable.getIntrinsicWidth() - 10 - 19 + 1;
			if (magnifierWidth < minW) magnifierWidth = minW;
			int minH = loupeDrawable.getIntrinsicHeight() - 8 - 21 + 1;
			if (magnifierHeight < minH) magnifierHeight = minH;
		}

	}

	private Drawable loadDrawable(int resId) {
		return AppCompatResources.getDrawable(getContext(), resId);
	}

	public void setMagnifierBitmapPortionProvider(final MagnifierBitmapProvider magnifierBitmapProvider) {
		this.magnifierBitmapProvider = magnifierBitmapProvider;
	}

	public void setMagnifyingGlassDrawer(final MagnifyingGlassDrawer magnifyingGlassDrawer) {
		this.magnifyingGlassDrawer = magnifyingGlassDrawer;
	}

	@Override
	public void setHandlesActive(final boolean handlesActive) {
		this.handlesActive = handlesActive;
		invalidate();
	}

	/**
	 * A null selection becomes an empty map, so later code can call isEmpty without a null check.
	 */
	private void setSelection(final ActionMap<Integer, PRectangle> selection) {
		this.selection = ContextHelper.defaultIfNull(selection, MultiValueMapFactory.<Integer, PRectangle>emptyMap());
		invalidate();
	}

	/**
	 * Clears the boxes, hides the handles and forgets the highlight that a touch down could grab.
	 */
	public void flushSelection() {
		setSelection(null);
		setHandlesActive(false);
		currentHighlight = null;
	}

	/**
	 * Style is stored before setColor runs because setColor reads highlightStyle to combine the
	 * colors.
	 */
	public void setColorAndStyle(final int color, final HighlightStyle highlightStyle) {
		if (highlightStyle != this.highlightStyle) {
			this.highlightStyle = highlightStyle;
			invalidate();
		}

		setColor(color);
	}

	/**
	 * Redraws only when a non-empty selection is shown and the combined color changed; otherwise
	 * the color is just stored for the next draw.
	 */
	public void setColor(final int color) {
		final int appColor1 = ColorUtils.getStyleColor(highlightStyle, true);
		final int appColor = ColorUtils.combine(appColor1, color);
		if (this.selection != null) {
			if (!this.selection.isEmpty() && appColor != this.color) {
				invalidate();
			}
		}
		this.color = appColor;
	}

	/**
	 * Added to the event y before the touch lookup: -48dp while a handle is dragged, so touch info
	 * is sampled above the finger, and 0 otherwise. It is set during ACTION_DOWN after that
	 * event's lookup, so it applies from the next event.
	 */
	private int verticalOffset;

	@Override
	protected void onDraw(@NonNull Canvas canvas) {
		super.onDraw(canvas);

		// Nothing is drawn until a layout provider is attached or after onFinish.
		if (pageBitmapProvider == null) {
			return;
		}

		if (finished == true) {
			return;
		}

		// 1. Draw the segments
		if (!this.selection.isEmpty()) {
			canvas.save();

			// An index of 0 counts as unset, so page 0 is re-read from the presenter on each draw.
			if (currentPageIndex == 0)
				currentPageIndex = presenter.getPresenter().getCurrentPageIndex();

			// Boxes are in page coordinates; translating by the provider's offset places them on
			// screen.
			pageBitmapProvider.highlightScroll(currentPageIndex, layoutOffset);
			canvas.translate(layoutOffset.x, layoutOffset.y);
			drawSelection(canvas, handlesActive);
			canvas.restore();
		} else {
			Logger.debug("MRA-791 >>> SelectionList is EMPTY!!");
		}

		// Local copy used for the second, magnified drawSelection pass.
		final boolean handlesActive = this.handlesActive;

		if (isMagnifierEnabled()) {
			if ((magnifierBitmapProvider != null || magnifyingGlassDrawer != null) && magnifierPosition != null) {
				// Height stays 0 until onSelectionUpdated finds a box to follow, so the magnifier
				// appears only once a selection exists.
				if (this.magnifierHeight <= 0) return; // magnifier size is not defined yet

				// Example: width 540 and height 324 give vMargin 64; x is kept in [270, width -
				// 270] and y in [388, height + 64].
				final int vMargin = magnifierHeight / 5;

				// position the magnifier x and y
				// here we try to fit it in the magnifier (not outside on the left or right)
				final int x = clamp(magnifierPosition.x, magnifierWidth / 2, getWidth() - magnifierWidth / 2);
				// midY is page-relative; adding the offset gives the view y of the followed box's
				// center.
				final int reallyMagnifiedLocationY = midY + layoutOffset.y;
				final int y = clamp(reallyMagnifiedLocationY, magnifierHeight + vMargin, getHeight() + vMargin);

				BitmapPortion srcPortion = null;

				// The source is half the magnifier size so drawing it at twice the scale fills it;
				// 540x324 gives a 270x162 source.
				final int srcWidth = (int) (magnifierWidth / 2.0f);
				final int srcHeight = (int) (magnifierHeight / 2.0f);

				if (null != magnifierBitmapProvider) {
					// select the rectangle we want to magnify
					final int srcY = reallyMagnifiedLocationY - srcHeight / 2 - layoutOffset.y;
					final int srcX = magnifierPosition.x - srcWidth / 2 - layoutOffset.x;
					final Rect srcRect = new Rect(srcX, srcY, srcX + srcWidth, srcY + srcHeight);

					srcPortion = magnifierBitmapProvider.getBitmapPortion(srcRect, magnifyOnRight);
					if (srcPortion == null) {
						return;
					}
				}
				// the magnifier will be situated above the select selection
				final int halfWidth = (int) (srcWidth * 2.f / 2.f);
				final int magnifiedHeight = (int) (srcHeight * 2.f + vMargin);
				final int top = y - magnifiedHeight;
				final int left = x - halfWidth;
				final int right = x + halfWidth;

				// rectangle of the magnifier in the activity
				final Rect dstRect = new Rect(left, top, right, y - vMargin);

				canvas.save();

				// In double-page mode a touch on the right half draws the magnifier over the right
				// page.
				if (magnifyOnRight)
					canvas.translate(getWidth() / 2, 0);

				canvas.save();
				canvas.clipRect(dstRect);
				// draw the white background
				final ThemePresenter.ThemeStyle themeStyle = colorPresenter.getStyleSnapshot();
				// OR-ing in a full alpha byte makes the theme color opaque whatever alpha bits
				// themeId carries.
				whitePaint.setColor(0xff000000 | themeStyle.themeId); // opaque
				canvas.drawRect(dstRect, whitePaint);

				if (srcPortion != null) {
					auxRect.set(dstRect);

					// handles magnifying out of screen
					final Rect realCaptureRect = srcPortion.bounds;
					if (realCaptureRect.left < 0) {
						auxRect.left -= (int) (2.f * realCaptureRect.left);
						realCaptureRect.left = 0;
					}
					if (realCaptureRect.top < 0) {
						auxRect.top -= (int) (2.f * realCaptureRect.top);
						realCaptureRect.top = 0;
					}
					if (realCaptureRect.right > srcPortion.bitmap.getWidth()) {
						auxRect.right -= (int) (2.f * (realCaptureRect.right - srcPortion.bitmap.getWidth()));
						realCaptureRect.right = srcPortion.bitmap.getWidth();
					}
					if (realCaptureRect.bottom > srcPortion.bitmap.getHeight()) {
						auxRect.bottom -= (int) (2.f * (realCaptureRect.bottom - srcPortion.bitmap.getHeight()));
						realCaptureRect.bottom = srcPortion.bitmap.getHeight();
					}

					// draw the rectangle "magnified"
					CanvasUtils.drawBitmap(canvas, srcPortion.bitmap, realCaptureRect, auxRect, null);
				}

				// now try to draw the line over the magnifier
				final int translatedDx = x - magnifierPosition.x;

				// Draws the selection overlay again at twice the scale inside the clipped
				// magnifier area, positioned relative to the magnifier rectangle and the followed
				// point.
				canvas.save();
				canvas.translate(-dstRect.left, -dstRect.top);
				canvas.scale(2.f, 2.f);

				canvas.translate(translatedDx + (-halfWidth + srcWidth / 2),
								 y - reallyMagnifiedLocationY + (-magnifiedHeight + srcHeight / 2));

				// Only the drawer path draws page content here; the check at the top ensures a
				// drawer exists whenever no bitmap provider is set.
				if (srcPortion == null) {
					magnifyingGlassDrawer.onDrawMagnifyingGlass(canvas, presenter.getPresenter().doublePage && magnifyOnRight);
				}

				canvas.translate(layoutOffset.x, layoutOffset.y);

				// Undoes the right-half shift before drawSelection, because drawHandle applies its
				// own double-page shift.
				if (presenter.getPresenter().doublePage && magnifyOnRight)
					canvas.translate(-getWidth() / 2, 0);

				drawSelection(canvas, handlesActive);

				// The first restore drops the scaling, the second the clip, so the loupe frame is
				// drawn unclipped but still on the chosen half.
				canvas.restore();

				canvas.restore();

				// The frame bounds grow by fixed pixel margins around the magnified area, matching
				// the minimums used in onSizeChanged.
				dstRect.left -= 10;
				dstRect.top -= 8;
				dstRect.right += 19;
				dstRect.bottom += 21;
				loupeDrawable.setBounds(dstRect);
				loupeDrawable.draw(canvas);

				canvas.restore();
			}
		}
	}

	/**
	 * Needs the presenter, plus touchInfo in side-zone mode or pageView otherwise; the page passed
	 * to the renderer comes from whichever of those applies. Handles go at the first box of the
	 * lowest page and the last box of the highest page.
	 */
	private void drawSelection(Canvas canvas, final boolean showHandles) {
		if (presenter == null || presenter.isSideZoneMode() && touchInfo == null || !presenter.isSideZoneMode() && pageView == null) return;
		if (selection.isEmpty()) return;

		boolean doublePage = presenter.getPresenter().doublePage;

		int currentPage;

		if (presenter.isSideZoneMode()) {
			currentPage = touchInfo.page;
		} else {
			currentPage = pageView.getCurrentPageIndex();
		}

		annotationRenderer.drawHighlight(canvas, null, getSelectionBounds(),
										 highlightStyle,
										 color,
										 selection, fillPaint, false, currentPage, doublePage);

		if (showHandles) {
			drawHandle(canvas, getFirstBox(), leftHandleDrawable, getLeftHandlePosition(), true);
			drawHandle(canvas, getLastBox(), rightHandleDrawable, getRightHandlePosition(), false);
		}

	}

	/**
	 * Draws nothing when the handle position is null, which the position getters return for a box
	 * on a page that is not shown. In double-page mode the drawing moves to the right half when
	 * the presenter reports style support for the box's page.
	 */
	private void drawHandle(final Canvas canvas, final BoxInfo boxInfo, final Drawable handleDrawable, final HandlePosition handleCoordinates, final boolean placedOnTop) {
        if (handleCoordinates == null) return;

		final PRectangle rect = boxInfo.box;

        boolean doublePage = presenter.getPresenter().doublePage;

        // We translate if we are on the right-side
        canvas.save();
		if (doublePage && presenter.isStyleSupported(boxInfo.pageIndex)) {
            canvas.translate(getWidth() / 2, 0);
        }

        if (rect != null) {
			// The start handle's line runs down the box's left edge and the end handle's line down
			// its right edge.
			int xLine = placedOnTop ? rect.x : rect.getRight();
			int yLine = rect.y;
			int hLine = rect.height;

            // Line
            canvas.drawLine(xLine, yLine, xLine, yLine + hLine - 1, linePaint);

            // Ball
			int x = handleCoordinates.position.x;
			int y = handleCoordinates.position.y;

            handleDrawable.setBounds(x, y,
									 x + handleDrawable.getIntrinsicWidth(),
									 y + handleDrawable.getIntrinsicHeight());

            handleDrawable.draw(canvas);
        } else {
            Logger.warn("MRA-751 >>> drawHandle-rect is null!!");
        }
        canvas.restore();
    }

	/**
	 * Scans page keys upward from the lowest and stops at the first page with a non-empty list;
	 * the loop steps one page past it, hence the -1. Example: keys {3, 4} with page 3 empty give
	 * page 4 and its first box. Callers first check that the selection is not empty.
	 */
	private BoxInfo getFirstBox() {
		Collection<Integer> pageInSelection = selection.keys();
		Integer startPageIndex = CollectionUtils.min(pageInSelection);
		Integer lastPageIndex = CollectionUtils.max(pageInSelection);

		List<PRectangle> boxes = null;

		while ((boxes == null || boxes.size() == 0) && startPageIndex <= lastPageIndex) {
			boxes = (List<PRectangle>) selection.get(startPageIndex);
			startPageIndex++;
		}

		return new BoxInfo(startPageIndex - 1, boxes != null && boxes.size() != 0 ? boxes.get(0) : null);
	}

	/**
	 * Mirror of getFirstBox: scans downward from the highest page and returns the last box of the
	 * first non-empty page, and +1 undoes the loop's final step.
	 */
	private BoxInfo getLastBox() {
		Collection<Integer> pageInSelection = selection.keys();
		Integer startPage = CollectionUtils.min(pageInSelection);
		Integer lastPage = CollectionUtils.max(pageInSelection);
		List<PRectangle> boxes = null;

		while ((boxes == null || boxes.size() == 0) && lastPage >= startPage) {
			boxes = (List<PRectangle>) selection.get(lastPage);
			lastPage--;
		}
		return new BoxInfo(lastPage + 1, boxes != null && boxes.size() != 0 ? boxes.get(boxes.size() - 1) : null);
	}

	/**
	 * A null point hides the magnifier on the next draw.
	 */
	private void setMagnifierPoint(final Point position) {
		this.magnifierPosition = position;
		invalidate();
	}

	/**
	 * return position of handle in the page of the page at index pageIndex
	 */
	private HandlePosition getLeftHandlePosition() {

		// Outside side-zone mode the handle is hidden when its page comes before the last page
		// index, or before one less than it in double-page mode. Example: last index 7 in
		// double-page gives limit 6, so a box on page 5 gives null.
		BoxInfo leftBox = getFirstBox();
		if (!presenter.isSideZoneMode()) {
			int pageIndex = presenter.getLastPageIndex();
			if (presenter.getPresenter().doublePage) {
				pageIndex--;
			}

			if (leftBox.pageIndex < pageIndex) {
				return null;
			}
		}

		final PRectangle rect = leftBox.box;

		if (rect == null) return null;

		// Centers the handle horizontally on the box's left edge, 2px above its bottom;
		// right-to-left text moves it to the right edge.
		int xEcran = rect.x - leftHandleDrawable.getIntrinsicWidth() / 2;

		if (presenter.isRightToLeft()) {
			xEcran += rect.width;
		}

		int yEcran = rect.y + rect.height - 2;

		return new HandlePosition(leftBox.pageIndex, new Point(xEcran, yEcran));
	}

	/**
	 * return position of handle in the page of the page at index pageIndex
	 */
	private HandlePosition getRightHandlePosition() {
		// Outside side-zone mode the handle is hidden when its page is beyond the presenter's last
		// page index.
		BoxInfo rightBox = getLastBox();

		if (!presenter.isSideZoneMode()) {
			final int maxPageIndex = presenter.getLastPageIndex();

			if (rightBox.pageIndex > maxPageIndex) {
				return null;
			}
		}

		final PRectangle rect = rightBox.box;
		if (rect == null) return null;

		// Centers the handle horizontally on the box's right edge; right-to-left text moves it to
		// the left edge.
		int xEcran = rect.x + rect.width - rightHandleDrawable.getIntrinsicWidth() / 2;

		if (presenter.isRightToLeft()) {
			xEcran -= rect.width;
		}
		int yEcran = rect.y + rect.height - 2;

		return new HandlePosition(rightBox.pageIndex, new Point(xEcran, yEcran));
	}

	/**
	 * Determine if we have touched an handle. If we have touched an handle, we return
	 * its enum value, otherwise we return NONE.
	 */
	private SelectionHandle findHandleAt(final TouchInfo touchInfo) {
		// With no pages in the selection there is nothing to hit.
		if (selection.keySet().isEmpty()) {
			return SelectionHandle.None;
		}

		SelectionHandle handle = SelectionHandle.None;

		int xTouch = touchInfo.x;
		int yTouch = touchInfo.y;
		// Side-zone mode tests zone coordinates instead of view coordinates.
		if (presenter.isSideZoneMode()) {
			xTouch = touchInfo.zoneX;
			yTouch = touchInfo.zoneY;
		}

		// Subtracting the layout offset puts the touch in the same page coordinates as the handle
		// positions.
		xTouch -= layoutOffset.x;
		yTouch -= layoutOffset.y;

		// Up to four passes with tolerance 0, 12, 24 and 36dp, stopping at the first hit; within a
		// pass the left handle wins if both match.
		for (int region = 0; (handle == SelectionHandle.None) && (region <= 3); region++) {
			final int epsilon = DisplayUtils.dpToPx(getContext(), region * 12);

			if (isTouchOnHandle(xTouch, yTouch, leftHandleDrawable, touchInfo, getLeftHandlePosition(), epsilon)) {
				handle = SelectionHandle.Left;
			} else if (isTouchOnHandle(xTouch, yTouch, rightHandleDrawable, touchInfo, getRightHandlePosition(), epsilon)) {
				handle = SelectionHandle.Right;
			}
		}

		return handle;
	}

	/**
	 * Uses strict bounds around the drawable's intrinsic size; outside side-zone mode the touched
	 * page must also equal the handle's page.
	 */
	private boolean isTouchOnHandle(int x, int y, Drawable handleDrawable, TouchInfo touchInfo, HandlePosition handle, int epsilon) {
		if (handle != null && (presenter.isSideZoneMode() || touchInfo.pageIndex == handle.pageIndex)) {
			Point position = handle.position;
			return x > position.x - epsilon && x < position.x + handleDrawable.getIntrinsicWidth() + epsilon &&
				   y > position.y - epsilon && y < position.y + handleDrawable.getIntrinsicHeight() + epsilon;
		}

		return false;
	}

	private int getLayoutOffsetX() {
		return layoutOffset.x;
	}

	private int getLayoutOffsetY() {
		return layoutOffset.y;
	}

	/**
	 * Registers this view with the highlight presenter so selection callbacks arrive here.
	 */
	public void setPresenter(AnnotationPresenter annotationPresenter) {
		this.presenters = annotationPresenter;
		this.presenter = annotationPresenter.getHighlightPresenter();
		this.colorPresenter = annotationPresenter.getPresenter().getThemePresenter();
		presenter.setSelectionView(this);
	}

	public void setLayoutProvider(final LayoutProvider pageBitmapProvider) {
		this.pageBitmapProvider = pageBitmapProvider;
	}

	/**
	 * Idle when no popup exists. A hit on a handle resets the presenter's selection state,
	 * dismisses the popup through getTouchState and enters Selection; otherwise the result of
	 * getTouchState is returned.
	 */
	@Override
	public final TouchDispatcher.State zoneStateFor(final TouchInfo touchInfo) {
		if (selectionPopup == null) {
			return TouchDispatcher.State.Idle;
		}

        if (findHandleAt(touchInfo) != SelectionHandle.None) {
			presenter.selectionState.reset();
			getTouchState();
			return TouchDispatcher.State.Selection;
		}
		return getTouchState();
	}

	@Override
	public final TouchDispatcher.State getTouchState() {
		if (isSelectionVisible()) {
			Logger.debug("dismissPopupIfNeeded, selectionPopup[" + System.identityHashCode(selectionPopup) + "]: " + selectionPopup);
			selectionPopup.dismiss();
			selectionPopup = null;
			return TouchDispatcher.State.WaitForNextOrLongPress;
		}
		Logger.debug("dismissPopupIfNeeded, selectionPopup[" + System.identityHashCode(selectionPopup) + "]: " + selectionPopup);
		if (selectionPopup != null)
			Logger.debug("dismissPopupIfNeeded, selectionPopup.isShowing: " + selectionPopup.isShowing());
		selectionPopup = null;
		return TouchDispatcher.State.Idle;
	}

	/**
	 * Fixed answers given to the touch dispatcher for this target.
	 */
	@Override
	public final boolean isSideZoneEnabled() {
		return true;
	}

	@Override
	public final boolean isDoublePage() {
		return false;
	}

	@Override
	public final boolean isSelectionVisible() {
		return selectionPopup != null && selectionPopup.isShowing();
	}

	@Override
	public final boolean isCurlActive() {
		return false;
	}

	@Override
	public final boolean isTtsActive() {
		return false;
	}

	/**
	 * Touch info is looked up before the switch using the verticalOffset left by the previous
	 * event; moves go straight to the shared code below, while up and cancel return early.
	 */
	@Override
	public boolean onTouchEvent(@NonNull final MotionEvent event) {
		int eventX = (int) event.getX();
		int eventY = (int) event.getY();

		boolean grabHandle = false;

		if (presenters == null) {
			return false;
		}

		touchInfo = pageBitmapProvider.getTouchInfoAt(eventX, verticalOffset + eventY);

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_MOVE:
				break;

			case MotionEvent.ACTION_DOWN:
				// Any open popup is dismissed as the gesture begins.
				getTouchState();

				// Hides the magnifier until the presenter reports a box through
				// onSelectionUpdated.
				magnifierHeight = 0;

				if (getVisibility() != VISIBLE) {
					Logger.warn("INVISIBLE HIGHLIGHT VIEW!!");
				}

				// On debute une selection
				final SelectionHandle handle = findHandleAt(touchInfo);
				// A handle can be grabbed only for the highlight set by showSelectionPopupFor;
				// pageNumber is 1-based, so 1 is subtracted to get the index.
				if (currentHighlight != null && handle != SelectionHandle.None) {
                    // En deplacement
					// Make sure we modify the same page
					this.currentPageIndex = (int) (currentHighlight.pageNumber - 1);
					presenter.editHighlight(currentHighlight, handle.position, touchInfo);

					verticalOffset = -DisplayUtils.dpToPx(getContext(), 48);
					grabHandle = true;
				} else {
					// On demarre une selection
					Logger.debug("MRA-751 >>> startSelection, touchInfo: " + touchInfo);
					verticalOffset = 0;

					this.currentPageIndex = touchInfo.page;
					setHandlesActive(false);
					presenter.onTouchDown(touchInfo);
				}
				// Refreshes the offset for the page chosen above so later hit tests and drawing
				// use it.
				pageBitmapProvider.highlightScroll(currentPageIndex, layoutOffset);

				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				Logger.debug("MRA-793 >>> endSelection, touchInfo: " + touchInfo + ", touchDispatcher.getState(): " + touchDispatcher.state);
				// The presenter hears about the touch up only when the dispatcher is in Selection
				// state.
				if (touchDispatcher.state == TouchDispatcher.State.Selection) {
					presenter.onTouchUp(touchInfo);
				}
				setMagnifierPoint(null);
				currentHighlight = null;
				verticalOffset = 0;
				return true;
			default:
				return true;
		}

		// only on doublePage
		magnifyOnRight = presenter.getPresenter().doublePage
				&& eventX > getWidth() / 2;

		presenter.selectionState.onTouchMove(touchInfo, grabHandle);

		// The magnifier's x is the raw event x in side-zone mode and the touch info's x otherwise.
		if (presenter.isSideZoneMode()) {
			setMagnifierPoint(new Point(eventX, eventY - verticalOffset));
		} else {
			setMagnifierPoint(new Point(touchInfo.x, eventY - verticalOffset));
		}

		return true;
	}

	@Override
	public void onSelectionUpdated(final Highlight highlight, final ActionMap<Integer, PRectangle> selection, final int color, final HighlightStyle highlightStyle, final boolean onStart) {
		this.magnifierHeight = 0;
        if (presenter.isSideZoneMode() && touchInfo == null) {
            touchInfo = pageBitmapProvider.getTouchInfoAt(0, 0);
        }

		if (selection == null || selection.isEmpty() || touchInfo == null) {
			// If no selection, we have nothing to do: we might have
			// been called too early anyway.
		} else {
			// In side-zone mode, touch info for a page other than the highlight's start page is
			// replaced with the info at (0, 0).
			if (presenter.isSideZoneMode() && touchInfo.page != highlight.startPage){ // forces to get page info from touchInfo
                touchInfo = pageBitmapProvider.getTouchInfoAt(0, 0);
            }

			final int indexForMagnifier = presenter.isSideZoneMode() ? touchInfo.page : touchInfo.pageIndex;
			// The touched page is expected to be a key of the selection.
			final List<PRectangle> box = (List<PRectangle>) selection.get(indexForMagnifier);
			if (!box.isEmpty()) {
			final PRectangle magnifiableRect = box.get(onStart ? 0 : box.size() - 1);

            this.magnifierHeight = magnifiableRect.height * 4;

			final int top = magnifiableRect.y;
			midY = top + magnifiableRect.height / 2;
		}
		}

		// pageNumber is 1-based; the view keeps 0-based page indexes.
		currentPageIndex = (int) (highlight.pageNumber - 1);

		// Load color and highlightStyle visible in the view
		setColorAndStyle(color, highlightStyle);

		setSelection(selection);
	}

	@Override
	public void onSelectionCancelled() {
		flushSelection();
	}

	@Override public void onSelectionStarted() {
	}

	@Override
	public void showSelectionPopupFor(final Highlight highlight, final ActionMap<Integer, PRectangle> boxes) {
		showSelectionPopupFor(highlight, boxes, true);
	}

	/**
	 * Picks the page (lowest box key in side-zone mode, otherwise the presenter's current page),
	 * refreshes the offset, optionally pushes the boxes as a selection update, then places the
	 * popup under the boxes of the highest page.
	 */
	public void showSelectionPopupFor(final Highlight highlight, final ActionMap<Integer, PRectangle> boxes, boolean showHandle) {
		if (presenter.isSideZoneMode() && !boxes.isEmpty()) {
			currentPageIndex = CollectionUtils.min(boxes.keys());
		} else {
			currentPageIndex = presenter.getPresenter().getCurrentPageIndex();
		}
		currentHighlight = highlight;
		pageBitmapProvider.highlightScroll(currentPageIndex, layoutOffset);
		Logger.debug("MRA-751 >>> showSelectionPopupFor-currentHighlight: " + currentHighlight);

		if (showHandle) {
			onSelectionUpdated(highlight, boxes, highlight.getColor(), highlight.getStyle(), false);
		}

		if (currentHighlight != null) {
			setColorAndStyle(currentHighlight.getColor(), currentHighlight.getStyle());
		}

		setHandlesActive(showHandle);

		// With no boxes the handle state is still updated, but no popup is shown.
		if (boxes.isEmpty() || boxes.keySet().isEmpty()) {
			Logger.warn("Can't show popup for highlight: no boxes found...");
			return;
		}

		if (selectionPopup == null) {
			selectionPopup = new SelectionPopup(this, presenters, presenter);
		}

		selectionPopup.bindHighlight(highlight);

		int[] locationOnScreen = new int[2];
		getLocationOnScreen(locationOnScreen);
		final int yGlobal = locationOnScreen[1];
		final int xGlobal = locationOnScreen[0];

		Logger.debug("MRA-793 >>> computePositionOfPopupOnScreen, highlight: " + highlight);

		// The coordinates are not correct at all, we:
		// - must convert them to the popup coordinate system
		// - we must take account the scroll top
		PRectangle popupCoordinates = PageRectUtils.boundingBox(boxes.get(CollectionUtils.max(boxes.keys())));

		if (popupCoordinates != null) {
			popupCoordinates = new PRectangle(popupCoordinates.x + getLayoutOffsetX(),
											  popupCoordinates.y + getLayoutOffsetY(),
											  popupCoordinates.width,
											  popupCoordinates.height);

			// The height is extended by the handle's height so the popup area reaches below the
			// handle.
			popupCoordinates.height += rightHandleDrawable.getIntrinsicHeight();

			// Convert to screen coordinates
			popupCoordinates.x += xGlobal;

			final boolean doublePage = presenter.getPresenter().doublePage;

			// Compute position of popup when in DOPU view mode
			if (doublePage) {
				// the popup must appear on the right side for pages found on the right-side
				final int maxPage = pageView.getCurrentPageIndex();

				if (highlight.startPage == maxPage) {
					popupCoordinates.x += getWidth() / 2;
				} else if (highlight.startPage != highlight.endPage) {
					if (highlight.startPage < maxPage) {
                        popupCoordinates.x = getWidth() / 2;
                    }
				}
			}

			popupCoordinates.y += yGlobal;
		}

		if (popupCoordinates != null) {
			Logger.debug("Show selection popup for " + currentPageIndex + " at " + popupCoordinates.x + ", " + popupCoordinates.y);
			Logger.debug("showSelectionPopup, selectionPopup[" + System.identityHashCode(selectionPopup) + "]: " + selectionPopup);
			// The screen y of this view is also passed to showAt alongside the rectangle.
			selectionPopup.showAt(new Rect(popupCoordinates.x, popupCoordinates.y, popupCoordinates.getRight(), popupCoordinates.getBottom()), yGlobal);
		} else {
			Logger.warn("### Could not compute the position of the popup, since no rectangles were available for the selection (probable bug in the RMSDK)");
		}
	}

	/**
	 * Fails at once on null, so drawSelection never gets a null renderer.
	 */
	public void setAnnotationRenderer(AnnotationRenderer annotationRenderer) {
		this.annotationRenderer = ContextHelper.checkNotNull(annotationRenderer);
	}

	@Override
	public final PageTile getSelectionBounds() {
		return pageBitmapProvider.getPageModelAt(-1);
	}

	@Override
	public void newEventComing() {

	}

	/**
	 * The lower bound is checked first. Example: clamp(50, 270, 810) gives 270 and clamp(900, 270,
	 * 810) gives 810.
	 */
	private static int clamp(int x, int a, int b) {
		if (x < a)
			x = a;
		else if (x > b)
			x = b;
		return x;
	}
}
