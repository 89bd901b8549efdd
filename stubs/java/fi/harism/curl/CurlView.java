package fi.harism.curl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the page-curl view library (not served by any registry). A plain View: it shows the
 * page its provider gives for the current index, and turns pages without the curl animation,
 * telling its listener as the real view does. Only the members the reader calls.
 */
public class CurlView extends View {

    /** Supplies the page bitmaps. */
    public interface PageProvider {
        void updatePage(int index);

        CurlPage getPage(int index);

        boolean hasPage(int index);
    }

    /** Told when a page turn starts, is asked for, and ends on a new index. */
    public interface CurlListener {
        void onCurlStarted();

        void onPageTurnRequested();

        void onCurlEnded(int newIndex);
    }

    /** Told of the view's new size. */
    public interface SizeChangedObserver {
        void onSizeChanged(int width, int height);
    }

    /** A page bitmap; released when the view no longer shows it. */
    public static class CurlPage {
        public final Bitmap bitmap;
        public final int width;
        public final int height;

        public CurlPage(Bitmap bitmap, int width, int height) {
            this.bitmap = bitmap;
            this.width = width;
            this.height = height;
        }

        public void release() {
        }
    }

    /** The current page index. */
    public int currentIndex;
    /** 1 for one page, 2 for two pages side by side. */
    public int viewMode = 1;

    private PageProvider pageProvider;
    private CurlListener curlListener;
    private SizeChangedObserver sizeObserver;
    private CurlPage shown;
    private final Rect margins = new Rect();

    public CurlView(Context context) {
        super(context);
    }

    public CurlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The page width for a view width (the whole view). */
    public static int pageWidth(int viewWidth) {
        return viewWidth;
    }

    /** The page height for a view height (the whole view). */
    public static int pageHeight(int viewHeight) {
        return viewHeight;
    }

    public void setPageView(Object pageView) {
    }

    public void setPageProvider(PageProvider provider) {
        pageProvider = provider;
    }

    public void setCurlListener(CurlListener listener) {
        curlListener = listener;
    }

    public void setSizeChangedObserver(SizeChangedObserver observer) {
        sizeObserver = observer;
    }

    public void setPageAnimations(boolean enabled) {
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
    }

    public void setIntegerMargins(int left, int top, int right, int bottom) {
        margins.set(left, top, right, bottom);
    }

    public void setViewMode(int mode) {
        viewMode = mode;
    }

    public void setRenderLeftPage(boolean renderLeftPage) {
    }

    public void setPageColor(int color) {
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    /** Drops the page shown, so the next draw asks the provider again. */
    public void updatePages() {
        releaseShown();
    }

    public void requestRender() {
        postInvalidate();
    }

    public void requestRenderForceRender() {
        releaseShown();
        postInvalidate();
    }

    public void gotoNext() {
        turnTo(currentIndex + 1);
    }

    public void gotoPrevious() {
        turnTo(currentIndex - 1);
    }

    private void turnTo(int index) {
        if (curlListener != null) {
            curlListener.onCurlStarted();
        }
        currentIndex = index;
        releaseShown();
        if (curlListener != null) {
            curlListener.onCurlEnded(index);
        }
        postInvalidate();
    }

    public void onPause() {
    }

    public void onResume() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeObserver != null) {
            sizeObserver.onSizeChanged(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shown == null && pageProvider != null) {
            shown = pageProvider.getPage(currentIndex);
        }
        if (shown != null && shown.bitmap != null && !shown.bitmap.isRecycled()) {
            canvas.drawBitmap(shown.bitmap, margins.left, margins.top, null);
        }
    }

    private void releaseShown() {
        if (shown != null) {
            shown.release();
            shown = null;
        }
    }
}
