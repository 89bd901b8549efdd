/*
 * Touch layer that routes every reader touch, through a small state machine, to the page view, the
 * selection editor or the brightness controller. It also turns touches into taps, swipes, pinches
 * and long presses for a tap listener. Each event is shifted by the dispatch padding, saved as a
 * down, move or up snapshot, and fed to the gesture and scale detectors. On a down, the state
 * resets to the default and may then be claimed by zone, first by the selection view and then by
 * the page view. Once a state with a target is chosen, later events go to that target, and the
 * saved down and move are replayed to it. The page view, selection view, tap listener, presenter
 * and brightness controller must be set before touches arrive.
 */
package com.ixrovel.android.reader.views;

import java.util.EnumSet;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.hw.cookie.ebookreader.model.FileFormat;
import com.ixrovel.android.GestureDirection;
import com.ixrovel.android.PinchDirection;
import com.ixrovel.android.library.model.TapZone;
import com.ixrovel.android.prefs.ReaderPreferenceManager;
import com.ixrovel.android.reader.model.TouchInfo;
import com.ixrovel.android.reader.presenters.ReaderPresenter;
import com.ixrovel.android.utils.DisplayUtils;
import com.ixrovel.library.services.readerengines.ReaderSDK;
import com.ixrovel.utils.GeometryUtils;

public class TouchDispatcher extends View implements View.OnLongClickListener {
    public BrightnessController brightnessController;
    private SelectionEditorView selectionView;
    private TouchTarget pageView;
    private ReaderPreferenceManager readerPreferences;
    private ReaderPresenter bookReaderPresenter;
    private TapListener tapListener;
    /**
     * Dispatch padding, set by setDispatchPadding. Events are offset by left and top, and the
     * content area used for tap zones shrinks by all four sides.
     */
    public int paddingBottom;
    public int paddingTop;
    private int paddingLeft;
    public int paddingRight;
    /**
     * Height of the top and bottom tap zones and minimum width of the side zones, in pixels: 48
     * dp, doubled on large screens.
     */
    private int zoneSize;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private SelectionEditorView.LayoutProvider selectionHelper;
    /**
     * Movement thresholds in pixels. A move counts as a drag past 8 dp, and a drag on a single
     * page counts as a swipe past 24 dp.
     */
    private int smallThreshold;
    private int largeThreshold;
    /**
     * State applied at each down before the zone lookup; it stays Idle unless a caller sets
     * another one.
     */
    private State defaultState;
    /**
     * Current state; activeTarget maps it to the view that receives events.
     */
    public State state;
    /**
     * When set, any drag past the small threshold goes straight to the page view.
     */
    private boolean hardPageMode;
    /**
     * Set by onFinish; from then on every touch is refused.
     */
    private boolean finishing;
    /**
     * Snapshots of the current gesture's last down, move and up, taken without history; move and
     * up are cleared at each down.
     */
    private MotionEvent downEvent;
    private MotionEvent moveEvent;
    private MotionEvent upEvent;

    /**
     * Le facteur de scaling, initialisé à 1 (non-scalé) et multiplié à chaque event de scale.
     * On considère que le scale est un pincement quand ce facteur s'éloigne suffisamment de 1 (en plus ou en moins).
     */
    private float pinchScale = 1;

    public enum State {
        Idle("Idle"),
        PageView("PageView"),
        Selection("Selection"),
        Brightness("Brightness"),
        WaitForNext("WaitForNext"),
        WaitForNextOrLongPress("WaitForNextOrLongPress"),
        Locked("Locked"),
        TtsLocked("TtsLocked"),
        Disabled("Disabled");

        private final String label;

        State(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return "State{" + "label='" + label + '\'' + '}';
        }

        /**
         * True when this state equals one of the given states; a null or empty argument gives
         * false.
         */
        boolean in(State... states) {
            if (states != null && states.length > 0) {
                for (State state : states) {
                    if (this == state) {
                        return true;
                    }
                }
            }
            return false;
        }

        boolean notIn(State... states) {
            return !in(states);
        }
    }

    public TouchDispatcher(Context context) {
        super(context);
        init();
    }

    public TouchDispatcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TouchDispatcher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Thresholds come from display density. For example, at density 2 the zone size is 96 px (192
     * on a large screen), the small threshold 16 px and the large one 48 px.
     */
    private void init() {
        setState(State.Idle);
        flushDefaultState();
        zoneSize = (int) (getResources().getDisplayMetrics().density * 48);
        if (!isInEditMode() && DisplayUtils.isLargeScreen()) {
            zoneSize *= 2;
        }
        smallThreshold = (int) (getResources().getDisplayMetrics().density * 8);
        largeThreshold = (int) (getResources().getDisplayMetrics().density * 24);
        // The view is its own long-click listener, so the framework's long-press timer ends in
        // onLongClick; the cancelLongPress calls below stop that timer once a gesture is claimed.
        setOnLongClickListener(this);
        gestureDetector = new GestureDetector(getContext(), new GestureListener(), null);
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
    }

    private void setState(State newState) {
        if (state != newState) {
            state = newState;
        }
    }

    public void setSelectionView(SelectionEditorView selectionView) {
        this.selectionView = selectionView;
    }

    /**
     * The layout provider is taken from the page view, so this must run before touches arrive and
     * again whenever the page view is swapped.
     */
    public void setPageView(PageView pageView) {
        this.pageView = pageView;
        selectionHelper = pageView.getLayoutProvider();
    }

    public void setReaderPreferences(ReaderPreferenceManager readerPreferences) {
        this.readerPreferences = readerPreferences;
    }

    public void setBookReaderPresenter(ReaderPresenter bookReaderPresenter) {
        this.bookReaderPresenter = bookReaderPresenter;
    }

    public void setDefaultState(State defaultState) {
        this.defaultState = defaultState;
    }

    public void flushDefaultState() {
        setDefaultState(State.Idle);
    }

    public void setOnTapListener(TapListener tapListener) {
        this.tapListener = tapListener;
    }

    /**
     * Unlocking moves Locked or TtsLocked to WaitForNext, which the next down replaces with the
     * default state; any other state is left alone.
     */
    public void setLocked(boolean locked) {
        if (locked) {
            setState(State.Locked);
        } else if (state == State.Locked || state == State.TtsLocked) {
            setState(State.WaitForNext);
        }
    }

    public void lockForTTS() {
        setState(State.TtsLocked);
    }

    public void onFinish() {
        finishing = true;
    }

    /**
     * Re-enabling works like unlocking: only Disabled moves to WaitForNext.
     */
    public void setDisabled(boolean disabled) {
        if (disabled) {
            setState(State.Disabled);
        } else if (state == State.Disabled) {
            setState(State.WaitForNext);
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Disabled or finishing returns false so the event is not consumed; Locked consumes it and
        // does nothing else.
        if (finishing || state == State.Disabled) {
            return false;
        }
        if (state == State.Locked) {
            return true;
        }

        // The page view is notified of every event that gets past the lock checks, even one routed
        // elsewhere.
        pageView.newEventComing();

        // With a left or top padding, the event is copied and shifted so coordinates are relative
        // to the content area and the caller's event is left untouched. For example, with padding
        // (0, 80) a touch at y 500 becomes y 420.
        if (paddingLeft != 0 || paddingTop != 0) {
            event = MotionEvent.obtain(event);
            event.offsetLocation(-paddingLeft, -paddingTop);
        }
        int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A down starts a new gesture: the snapshots are reset, the pinch scale returns to
                // 1, and the brightness controller sees the down.
                downEvent = MotionEvent.obtainNoHistory(event);
                moveEvent = null;
                upEvent = null;
                pinchScale = 1;
                brightnessController.onTouchEvent(event);
                break;

            case MotionEvent.ACTION_MOVE:
                moveEvent = MotionEvent.obtainNoHistory(event);
                break;

            case MotionEvent.ACTION_UP:
                upEvent = MotionEvent.obtainNoHistory(event);
                break;

            default:
                break;
        }

        // Every event reaches the gesture detector, even under TtsLocked, so taps are still
        // detected then.
        gestureDetector.onTouchEvent(event);

        // Under TtsLocked all routing below is skipped; only the gesture detector's tap callback
        // forwards the down and up to the page view.
        if (state != State.TtsLocked) {
            if (isEpubReader()) {
                // The pinch scale is tracked only for EPUB books.
                scaleDetector.onTouchEvent(event);
            }

            TouchInfo touchInfo = selectionHelper.getTouchInfoAt((int) event.getX(), (int) event.getY());

            selectionView.setTouchInfo(touchInfo);

            // The tap listener gets the first look at every event here, and returning true stops
            // all further routing.
            if (tapListener.onTapInfo(touchInfo)) {
                return true;
            }

            // At a down the state falls back to the default. While it is still Idle, the selection
            // view and then the page view may claim the down by zone; a non-Idle default skips
            // both lookups.
            if (action == MotionEvent.ACTION_DOWN) {
                setState(defaultState);

                if (state == State.Idle) {
                    setState(selectionView.zoneStateFor(touchInfo));
                }

                if (state == State.Idle) {
                    setState(pageView.zoneStateFor(touchInfo));
                }
            }

            // For non-EPUB books a second finger hands the gesture to the page view and replays
            // the saved down and move.
            if (state == State.Idle && !isEpubReader() && event.getPointerCount() > 1) {
                setState(State.PageView);
                notifyDownAndMoveEnded();
            }

            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                if (bookReaderPresenter != null) {
                    bookReaderPresenter.onTouchReleased();
                }
            }

            // WaitForNext means the gesture was already handled, for example by a single tap. Only
            // the up goes to the selection view, curl handling continues, and nothing else is
            // routed until the next down.
            if (state == State.WaitForNext) {
                if (action == MotionEvent.ACTION_UP) {
                    selectionView.onTouchEvent(event);
                }
                handlePageEvent(event);
                return true;
            }
            // The view's own handling drives the long-press timer that ends in onLongClick.
            super.onTouchEvent(event);
            boolean handled = handlePageEvent(event);

            // Only Idle and WaitForNextOrLongPress may still turn into a long press; any other
            // state cancels the pending one.
            if (state.notIn(State.Idle, State.WaitForNextOrLongPress)) {
                cancelLongPress();
            }

            if (handled) {
                return true;
            }

            // With no target, the dispatcher decides what the gesture is; with a target, the event
            // goes straight to it.
            TouchTarget target = activeTarget();
            if (target == null) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        brightnessController.onTouchEvent(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A move claimed by the brightness controller switches to Brightness,
                        // which makes it the active target for later events.
                        if (brightnessController.onTouchEvent(event)) {
                            setState(State.Brightness);
                            break;
                        }
                        // Past the small threshold a move becomes a drag, unless a long press is
                        // still awaited.
                        if (distanceFromDown(moveEvent) > smallThreshold && state != State.WaitForNextOrLongPress) {
                            // Hard page mode, or a drag that began in the left or right zone while
                            // the page view enables side zones, sends the drag straight to the
                            // page view.
                            boolean forceMovement = hardPageMode || (EnumSet.of(TapZone.LEFT, TapZone.RIGHT).contains(zoneFor(downEvent)) && pageView.isSideZoneEnabled());
                            if (!forceMovement) {
                                boolean pinchDoneForChapterChange = false;
                                if (isEpubReader() && event.getPointerCount() > 1) {
                                    // With two fingers on an EPUB, a scale more than 5% away from
                                    // 1 is reported as a pinch. For example, a product of 0.9
                                    // differs by 0.1 and counts, while 1.03 does not.
                                    float diffFrom1 = Math.abs(1 - pinchScale);
                                    boolean hasPinchScaleChanged = diffFrom1 > 0.05f;
                                    if (hasPinchScaleChanged) {
                                        PinchDirection pinchDirection = PinchDirection.fromScaleFactor(pinchScale);
                                        pinchDoneForChapterChange = tapListener.onPinch(pinchDirection);
                                    }
                                }

                                float deltaX = moveEvent.getX() - downEvent.getX();
                                float deltaY = moveEvent.getY() - downEvent.getY();
                                boolean swipeDoneForChapterChange = false;
                                if (tapListener != null && !pinchDoneForChapterChange) {
                                    GestureDirection direction = GestureDirection.fromMovement(deltaX, deltaY);
                                    // A single page reports a swipe only past the large threshold.
                                    // A double page marks the move as handled, so the gesture goes
                                    // to the page view.
                                    if (!pageView.isDoublePage()) { // only detect swipes for single pages

                                        if (distanceFromDown(moveEvent) > largeThreshold) {
                                            swipeDoneForChapterChange = tapListener.onSwipe(direction);
                                        }
                                    } else {
                                        // a double page leaves the move to the page view
                                        swipeDoneForChapterChange = true;
                                    }
                                }

                                // When neither a pinch nor a swipe took the move, the state
                                // returns to Idle and the tap listener gets the drag angle; if the
                                // listener uses the angle, the long press is cancelled.
                                if (!pinchDoneForChapterChange && !swipeDoneForChapterChange) {
                                    setState(State.Idle);
                                    notifyDownAndMoveEnded();
                                    float angle = GeometryUtils.angle((int) deltaX, (int) deltaY);
                                    if (tapListener.onSwipeAngle(angle)) {
                                        cancelLongPress();
                                    }
                                    break;
                                }
                                // A taken pinch or swipe, or any drag on a double page, hands the
                                // gesture to the page view without replaying the saved events.
                                setState(State.PageView);
                                cancelLongPress();
                                break;
                            }
                            setState(State.PageView);
                            cancelLongPress();
                            notifyDownAndMoveEnded();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (bookReaderPresenter != null) {
                            bookReaderPresenter.onTouchReleased();
                        }
                        break;
                    default:
                        break;
                }
            } else {
                target.onTouchEvent(event);
            }
            return true;
        }
        return true;
    }

    /**
     * EPUB here means an EPUB2 or EPUB3 file opened either with the RMSDK engine or with a reader
     * view that supports pinch.
     */
    private boolean isEpubReader() {
        return (bookReaderPresenter.bookInfos.getFileFormat() == FileFormat.EPUB2 || bookReaderPresenter.bookInfos.getFileFormat() == FileFormat.EPUB3)
                && (bookReaderPresenter.readerSdk == ReaderSDK.RMSDK || bookReaderPresenter.getReaderView().supportsPinch());
    }

    /**
     * The page view takes the raw event only while its curl is active and neither a selection nor
     * a pending long press owns the gesture; the result says whether it consumed the event.
     */
    private boolean handlePageEvent(@NonNull MotionEvent event) {
        if (pageView.isCurlActive() && state.notIn(State.Selection, State.WaitForNextOrLongPress)) {
            return pageView.onTouchEvent(event);
        }
        return false;
    }

    /**
     * If the tap listener does not handle the tap at its point, the tap is reported in the zone
     * where the gesture went down; nothing is reported while a long press is awaited. Either way
     * the state moves to WaitForNext and the long press is cancelled.
     */
    public void onSingleTap(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();


        if (tapListener != null) {
            if (state != State.WaitForNextOrLongPress && !tapListener.handleTapAt(x, y)) {
                tapListener.onTap(zoneFor(downEvent));
            }
        }
        setState(State.WaitForNext);
        cancelLongPress();
    }

    /**
     * The top and bottom bands take priority over the sides. The sides are 20% of the smaller
     * content dimension (10% on large screens) but never narrower than zoneSize. For example, with
     * 1080 by 1920 content and zoneSize 144, the sides are 216 wide, so (100, 1000) is LEFT and
     * (100, 100) is TOP.
     */
    public final TapZone tapZoneAt(float x, float y) {
        float sideFactor = DisplayUtils.isLargeScreen() ? 0.1f : 0.2f;
        int smallDim = Math.min(contentWidth(), contentHeight());
        int sideSize = (int) (smallDim * sideFactor);
        sideSize = Math.max(zoneSize, sideSize);

        if (y <= zoneSize) {
            return TapZone.TOP;
        } else if (y >= contentHeight() - zoneSize) {
            return TapZone.BOTTOM;
        } else if (x <= sideSize) {
            return TapZone.LEFT;
        } else if (x >= contentWidth() - sideSize) {
            return TapZone.RIGHT;
        } else {
            return TapZone.CENTER;
        }
    }

    private int contentWidth() {
        return getWidth() - paddingLeft - paddingRight;
    }

    private int contentHeight() {
        return getHeight() - paddingTop - paddingBottom;
    }

    /**
     * Without a down event the zone defaults to CENTER.
     */
    private TapZone zoneFor(MotionEvent event) {
        return event != null ? tapZoneAt(event.getX(), event.getY()) : TapZone.CENTER;
    }

    /**
     * Straight-line distance from the saved down; for example, a move of 6 by 8 px is 10 px away.
     * A down must have been seen.
     */
    private float distanceFromDown(MotionEvent event) {
        float dx = event.getX() - downEvent.getX();
        float dy = event.getY() - downEvent.getY();
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Replays the saved down and move to the target the current state selects, so a target chosen
     * mid-gesture still sees where the gesture began; missing events are skipped.
     */
    private void notifyDownAndMoveEnded() {
        dispatchTo(downEvent);
        dispatchTo(moveEvent);
    }

    private void dispatchTo(MotionEvent event) {
        TouchTarget target = activeTarget();
        if (target != null && event != null) {
            target.newEventComing();
            target.onTouchEvent(event);
        }
    }

    /**
     * PageView and TtsLocked route to the page view, Selection to the selection view, and
     * Brightness to the brightness controller; every other state has no target.
     */
    private TouchTarget activeTarget() {
        switch (state) {
            case PageView:
            case TtsLocked:
                return pageView;
            case Selection:
                return selectionView;
            case Brightness:
                return brightnessController;
            default:
                return null;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Long clicks are always consumed, but they act only in Idle or WaitForNextOrLongPress.
        if (state.notIn(State.Idle, State.WaitForNextOrLongPress)) {
            return true;
        }
        onLongPress();
        return true;
    }

    /**
     * Starts a selection unless the brightness controller is active or the reader view has
     * selection turned off. The state becomes Selection, the device vibrates for 50 ms if that
     * preference is set, and the saved down and move are replayed to the selection view before the
     * presenter is told.
     */
    public void onLongPress() {
        if (brightnessController.active) return;
        if (!bookReaderPresenter.getReaderView().isSelectionEnabled())
            return;

        setState(State.Selection);
        if (readerPreferences != null) {
            if (ReaderPreferenceManager.BooleanPref.VIBRATE_ON_SELECTION.getValue(readerPreferences.sharedPreferences)) {
                DisplayUtils.vibrate(50);
            }
        }
        notifyDownAndMoveEnded();
        bookReaderPresenter.onSelectionStarted();
    }

    public void setDispatchPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
    }

    public void setHardPageMode(boolean hardPageMode) {
        this.hardPageMode = hardPageMode;
    }

    public void setBrightnessController(BrightnessController brightnessController) {
        this.brightnessController = brightnessController;
        // The brightness controller gets the same small threshold that drag detection uses.
        this.brightnessController.moveThreshold = smallThreshold;
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public final boolean onDown(MotionEvent e) {
            // Downs with more than one pointer are refused; other downs fall through to the
            // default answer.
            return (e == null || e.getPointerCount() <= 1) && super.onDown(e);
        }

        @Override
        public final boolean onDoubleTap(MotionEvent e) {
            pageView.onDoubleTap(e);
            return true;
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent event) {
            // A single tap acts only when TTS is off and no selection is under way.
            if (!pageView.isTtsActive() && state != State.Selection) {
                TouchDispatcher.this.onSingleTap(event);
            }

            // While TTS is active, the down and up events are passed on to the page view
            if (pageView.isTtsActive() && state == State.TtsLocked) {
                dispatchTo(downEvent);
                dispatchTo(upEvent);
            }

            return super.onSingleTapUp(event);
        }
    }

    private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public final boolean onScale(ScaleGestureDetector detector) {
            // Scale factors multiply across the gesture; for example, two steps of 0.95 give about
            // 0.90, which is enough to count as a pinch.
            pinchScale *= detector.getScaleFactor();
            return true;
        }
    }

    /**
     * Contract for views that can own a gesture; zoneStateFor lets a view claim a down by
     * returning a state other than Idle.
     */
    public interface TouchTarget {
        boolean onTouchEvent(MotionEvent e);

        void onDoubleTap(MotionEvent e);

        void newEventComing();

        boolean isTtsActive();

        boolean isCurlActive();

        State zoneStateFor(TouchInfo touchInfo);

        boolean isSideZoneEnabled();

        boolean isDoublePage();
    }

    /**
     * Receiver of the gestures the dispatcher recognises; each boolean result says whether the
     * gesture was used, and that decides whether routing continues.
     */
    public interface TapListener {
        boolean handleTapAt(int x, int y);

        boolean onSwipeAngle(float angle);

        boolean onTapInfo(TouchInfo touchInfo);

        boolean onTap(TapZone tapZone);

        boolean onSwipe(GestureDirection direction);

        boolean onPinch(PinchDirection pinchDirection);
    }

}
