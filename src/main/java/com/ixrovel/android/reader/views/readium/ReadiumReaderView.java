/*
 * Reader view for the Readium engine. It plugs a web-view-based ReadiumPageView into the shared
 * reader machinery: the selection editor, touch dispatcher and note popup. It also keeps the
 * pagination and gesture rules for the opened book. Calls have an order: setupViews creates the
 * pagination controller and finds the screenshot, shadow and mask views, then createReadiumWebView
 * inflates the page view. After that, openBookWithReader sets the pagination choices and gesture
 * config from the book package and gives the page view its starting annotation. The pagination
 * field is kept in step with the controller through onPaginationChanged, and the screenshot,
 * shadow and mask views carry the swipe and fade animations.
 */
package com.ixrovel.android.reader.views.readium;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.hw.cookie.ebookreader.engine.BookReader;
import com.hw.cookie.ebookreader.engine.readium.ReadiumBookReader;
import com.hw.cookie.ebookreader.engine.readium.ReadiumGestureConfig;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.GestureDirection;
import com.ixrovel.android.LocalBookManager;
import com.ixrovel.android.library.callbacks.LibraryComponent;
import com.ixrovel.android.library.model.ReaderAction;
import com.ixrovel.android.prefs.ReaderPreferenceManager;
import com.ixrovel.android.reader.activities.Epub3WebViewFragment;
import com.ixrovel.android.reader.chrome.ReaderChrome;
import com.ixrovel.android.reader.presenters.webview.epub3.Epub3Presenter;
import com.ixrovel.android.reader.views.BaseReaderView;
import com.ixrovel.android.reader.views.EpubWebView;
import com.ixrovel.android.reader.views.Pagination;
import com.ixrovel.android.reader.views.PageView;
import com.ixrovel.android.reader.views.PaginationController;
import com.ixrovel.android.reader.views.ReaderMenuHolder;
import com.ixrovel.android.reader.views.TouchDispatcher;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.bookmarks.Bookmark2;
import com.ixrovel.library.services.readerengines.ReaderSDK;
import com.ixrovel.util.RunnableUtils;
import com.ixrovel.util.StringResolver;

import java.util.Arrays;
import org.apache.commons.lang.StringUtils;

public final class ReadiumReaderView extends BaseReaderView implements PaginationController.PaginationListener {
    /**
     * Stays null until openBookWithReader runs; isNightMode checks for null and for a closed
     * reader before using it.
     */
    public ReadiumBookReader bookReader;
    public EpubWebView webView;
    /**
     * Set in createReadiumWebView and also stored in the base pageView field; stays null until
     * then, which onConfigChanged and onPaginationChanged check for.
     */
    public ReadiumPageView readiumPageView;
    /**
     * Package-private so HidePageMaskTask can hide it at the end of the fade.
     */
    View pageMask;
    private CardView screenshotContainer;
    private ImageView screenshotImage;
    private View pageShadow;
    /**
     * Stays null until a book with a package opens; swipe, volume-key and selection checks treat
     * null as not allowed.
     */
    public ReadiumGestureConfig gestureConfig;
    private View bookmarkView;
    private PaginationController paginationController;
    /**
     * Local copy of the chosen pagination, handed to the page view when it is created and on each
     * change.
     */
    private Pagination pagination;

    public ReadiumReaderView(Context context, SharedPreferences sharedPreferences, ReaderPreferenceManager preferenceManager, LibraryComponent libraryComponent, StringResolver stringResolver, ReaderChrome readerPresenter, Intent intent) {
        super(context, sharedPreferences, preferenceManager, libraryComponent, stringResolver, readerPresenter, intent);
    }

    @Override
    public final boolean isNightMode() {
        // True only when a reader is present, not closed, has rendition settings and the book is
        // not fixed layout; a fixed-layout book never reports night mode.
        return (this.bookReader == null || this.bookReader.closed || this.bookReader.getRenditionSettings() == null || this.bookReader.getRenditionSettings().isFixedLayout(this.bookReader.bookPackage)) ? false : true;
    }

    @Override
    protected final boolean isPageNumberShown() {
        return false;
    }

    @Override
    protected final boolean shouldShowSearch() {
        return false;
    }

    @Override
    public final ReaderSDK getReaderSdk() {
        return ReaderSDK.READIUM;
    }

    @Override
    public final void openBookWithReader(BookInfos bookInfos, BookReader bookReader) {
        super.openBookWithReader(bookInfos, bookReader);
        // A null reader casts to null, and the next check logs that case and skips the rest of the
        // setup.
        this.bookReader = (ReadiumBookReader) bookReader;
        if (this.bookReader == null) {
            Log.e("ReadiumReaderView", "onBookOpened - bookReader is null");
        } else if (this.bookReader.bookPackage == null) {
            Log.e("ReadiumReaderView", "onBookOpened - bookReader=" + bookReader + ", bookReader.getPackage() is null");
        } else {
            this.gestureConfig = new ReadiumGestureConfig(this.bookReader.bookPackage.getDisableGestures());
            // StringUtils.equals is null-safe, so a null rendition layout counts as not
            // pre-paginated and gives Horizontal.
            boolean prePaginated = StringUtils.equals("pre-paginated", this.bookReader.bookPackage.getRenditionLayout());
            Pagination pagination = prePaginated ? Pagination.None : Pagination.Horizontal;
            // paginationController is created in setupViews, so that must run before a book is
            // opened or this line throws.
            this.paginationController.paginations = Arrays.asList(new Pagination[]{pagination, Pagination.Vertical});
            this.paginationController.pagination = pagination;
            this.paginationController.updateButton();
            // The toolbar pagination item is visible exactly when the layout is pre-paginated.
            ReaderMenuHolder.setItemVisible(this.readerHost.getToolbar(), R.id.epub3_pagination, prePaginated);
            // The presenter's initial location becomes an annotation, which is stored as the
            // reading state's last position before the page view opens at it.
            Annotation annotation = this.bookReader.getAnnotationAt(this.presenter.getInitialLocation());
            this.presenter.getReadingState().lastPosition = annotation;
            this.readiumPageView.onBookOpened(annotation);
        }
    }

    /**
     * Casts the base pageView, which createReadiumWebView sets to readiumPageView; it returns null
     * before that.
     */
    public final ReadiumPageView getReadiumPageView() {
        return (ReadiumPageView) this.pageView;
    }

        /**
         * Inflates the web view stub chosen by LocalBookManager.isBookEnabled and gets the
         * matching fragment from the host. It then finds or inflates the reflowable or
         * fixed-layout page view and connects it to the fragment, the selection editor, the note
         * popup and the touch dispatcher. The ViewStub found first is inflated without a check, so
         * that part works only once per layout.
         */
        public final void createReadiumWebView(boolean isReflowableContent) {
        ViewStub viewStub = (ViewStub) findView(LocalBookManager.isBookEnabled() ? R.id.xpub_web_view_stub : R.id.web_view_stub);
        viewStub.inflate();
        StringBuilder sb = new StringBuilder("createReadiumWebViewFragment, webViewStub: ");
        sb.append(viewStub);
        Epub3WebViewFragment webViewFragment = this.readerHost.getWebViewFragment(LocalBookManager.isBookEnabled());
        StringBuilder sb2 = new StringBuilder("createReadiumWebViewFragment, webFragment: ");
        sb2.append(webViewFragment);
        webViewFragment.setReaderPreferences(this.preferences);
        View findView = findView(isReflowableContent ? R.id.reflowable_page_view : R.id.fixed_layout_page_view);
        // On a later call the page view may already be inflated; then the id resolves to the page
        // view itself rather than its stub.
        if (findView instanceof ViewStub) {
            this.readiumPageView = (ReadiumPageView) ((ViewStub) findView).inflate();
        } else {
            this.readiumPageView = (ReadiumPageView) findView;
        }
        // The page view is set up with this view and the fragment before the fragment, renderer
        // and selection editor are pointed at it.
        this.readiumPageView.init(this, webViewFragment);
        webViewFragment.setPageView(this.readiumPageView);
        this.readiumPageView.setAnnotationRenderer(getPageRenderer());
        this.selectionEditor.setPageView(this.readiumPageView);
        // No bitmap portion provider is given; the magnifying glass is drawn by the page view.
        this.selectionEditor.setMagnifierBitmapPortionProvider(null);
        this.selectionEditor.setMagnifyingGlassDrawer(this.readiumPageView);
        this.pageView = this.readiumPageView;
        this.pageView.setEmptySpace(this.emptySpace);
        this.notePopup.bitmapProvider = this.pageView;
        this.selectionEditor.setLayoutProvider(this.pageView.getLayoutProvider());
        // Hard page mode is on only for fixed-layout content, that is, when isReflowableContent is
        // false.
        this.touchDispatcher.setHardPageMode(!isReflowableContent);
        this.touchDispatcher.setPageView(this.pageView);
        this.readiumPageView.setLockView(findView(R.id.lock));
        // Passes the pagination held by this view, Horizontal from setupViews until the listener
        // changes it.
        this.readiumPageView.setPagination(this.pagination);
        this.bookmarkView = findView(R.id.bookmark);
        this.bookmarkView.setOnClickListener(this.clickListener);
        LocalBookManager.isBookEnabled();
        // The bookmark view gets a click listener but is hidden; prepareMenu hides the bookmark
        // menu item the same way.
        ViewUtils.setVisible(this.bookmarkView, false);
        updateMenuVisibility(this.readerHost.getToolbar());
    }

    @Override
    public final boolean isSelectionEnabled() {
        return LocalBookManager.isBookEnabled();
    }

    @Override
    public final int getMenuId() {
        return R.menu.toolbar_epub3_reader;
    }

    @Override
    public final void showWebPage() {
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.epub3_reader;
    }

    @Override
    public final boolean onViewAction(int i, View view) {
        // Each id handled here returns true; any other id falls through to the base class.
        if (i == R.id.epub3_pagination) {
            this.paginationController.onPaginationClicked(view);
            return true;
        } else if (i == R.id.bookmark) {
            // Toggles a bookmark at the position the presenter currently reports.
            Bookmark2 bookmark = this.presenter.getCurrentBookmark();
            this.presenter.getAnnotationPresenter().toggleBookmark(bookmark);
            return true;
        } else if (i == R.id.table_of_contents_item) {
            getEpub3Presenter().showTableOfContents();
            return true;
        } else if (i == R.id.progress_item) {
            getEpub3Presenter().showProgress();
            return true;
        } else {
            return super.onViewAction(i, view);
        }
    }

    @Override
    public final void onConfigChanged(Configuration configuration) {
        super.onConfigChanged(configuration);
        // Before createReadiumWebView has run there is no page view, so a configuration change
        // only reaches the base class.
        if (this.readiumPageView != null) {
            this.readiumPageView.reloadBookOnPosition(configuration);
        }
    }

    /**
     * pagination is set before super.setupViews so any superclass step reading it sees Horizontal
     * rather than null.
     */
    @Override
    protected final void setupViews() {
        this.pagination = Pagination.Horizontal;
        super.setupViews();
        // Built after super.setupViews because it needs the host's toolbar. Registering this view
        // as listener routes the user's choice to onPaginationChanged.
        this.paginationController = new PaginationController(this.context, this.readerHost.getToolbar());
        this.paginationController.listener = this;
        this.screenshotContainer = (CardView) findView(R.id.screenshot_container);
        this.screenshotImage = (ImageView) findView(R.id.screenshot_image_view);
        this.pageMask = findView(R.id.pageMask);
        this.pageShadow = findView(R.id.pageShadow);
    }

    @Override
    protected final ReaderAction getTapAction() {
        return ReaderAction.SHOW_MENU;
    }

    @Override
    public final boolean onSwipe(GestureDirection gestureDirection) {
        // gestureConfig is set only once a book opens with a package; a gesture before that is
        // ignored.
        return this.gestureConfig != null && !this.gestureConfig.isSwipeDisabled() && super.onSwipe(gestureDirection);
    }

    @Override
    public final boolean onSwipeAngle(float f) {
        // A swipe angle counts only above the platform touch slop in pixels: with a slop of 16,
        // 16.0 is rejected and 16.5 is accepted.
        return f > ((float) ViewConfiguration.get(this.context).getScaledTouchSlop());
    }

    @Override
    public final boolean canHandleVolumeKeys() {
        // Volume keys need the base class to allow them, a loaded gesture config, and selection
        // not disabled; the swipe flag plays no part here.
        return super.canHandleVolumeKeys() && this.gestureConfig != null && !this.gestureConfig.isSelectionDisabled();
    }

    @Override
    protected final ReaderAction resolveAction(ReaderAction readerAction) {
        // Font size and theme actions become NONE while the engine's styling is locked; every
        // other action passes through unchanged.
        return (!readerAction.oneOf(ReaderAction.FONT_DEC, ReaderAction.FONT_INC, ReaderAction.SELECT_THEME) || !((Epub3Presenter) super.getPresenter()).getEngine().isStylingLocked()) ? readerAction : ReaderAction.NONE;
    }

    @Override
    public final boolean isPageBookmarked(int i) {
        // Reports every page index as bookmarked.
        return true;
    }

    @Override
    public final boolean prepareMenu(Menu menu) {
        super.prepareMenu(menu);
        // The base class prepares the menu first, then the bookmark item is hidden; the method
        // always returns true.
        MenuItem item = menu.findItem(R.id.bookmark);
        LocalBookManager.isBookEnabled();
        ViewUtils.setMenuItemVisible(item, false);
        return true;
    }

    public final Epub3Presenter getEpub3Presenter() {
        return (Epub3Presenter) super.getPresenter();
    }

    @Override
    public final void onPaginationChanged(Pagination pagination) {
        // An unchanged value is ignored. A new value is stored even before the page view exists,
        // so createReadiumWebView later passes it on.
        if (this.pagination != pagination) {
            this.pagination = pagination;
            if (this.readiumPageView != null) {
                this.readiumPageView.updatePagination(pagination);
            }
        }
    }

    @Override
    public final void onPageRendered(Bookmark2 bookmark) {
        super.onPageRendered(bookmark);
        if (bookmark != null) {
            LocalBookManager.isBookEnabled();
        }
    }

    public final float getDensity() {
        // Reads density from the web view's resources, so webView must be assigned before this is
        // called.
        return this.webView.getResources().getDisplayMetrics().density;
    }

    public final EpubWebView getWebView() {
        return this.webView;
    }

    @Override
    public final void animateScreenshotTo(int i, int i2, Runnable runnable) {
        // A zero duration resets the screenshot at once through hideScreenshot, and the runnable
        // is not run in that case.
        if (i2 == 0) {
            hideScreenshot();
            return;
        }
        ViewPropertyAnimator withEndAction = this.screenshotContainer.animate().x((float) i).setDuration((long) i2).setInterpolator(new DecelerateInterpolator());
        // ViewPropertyAnimator.withEndAction exists only from API 16, so older versions use an
        // animator listener for the same callback.
        if (Build.VERSION.SDK_INT < 16) {
            withEndAction.setListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animator) {
                    RunnableUtils.run(runnable);
                }
            });
        } else {
            withEndAction.withEndAction(() -> RunnableUtils.run(runnable));
        }
        withEndAction.start();
        // Both operands are int, so the division truncates: with i=300 and a view width of 1000
        // the alpha is 1.0, not 0.7.
        this.pageShadow.animate().alpha(1.0f - Math.abs(i) / getViewWidth()).setDuration((long) i2).setInterpolator(new DecelerateInterpolator()).start();
    }

    /**
     * Resets all swipe state: hides the container and shadow, puts the container back at x 0, and
     * clears the presenter's screenshot-visible and swipe-in-progress flags and the swipe offset.
     */
    public final void hideScreenshot() {
        ViewUtils.setGone(this.screenshotContainer);
        this.screenshotContainer.clearAnimation();
        this.screenshotContainer.setX(0.0f);
        getEpub3Presenter().screenshotVisible = false;
        ViewUtils.setGone(this.pageShadow);
        this.presenter.getReadingState().swipeOffset = 0;
        getEpub3Presenter().swipeInProgress = false;
    }

    @Override
    public final int getScreenshotX() {
        // The view's float x is cut to an int, for example 120.7 becomes 120.
        return (int) this.screenshotContainer.getX();
    }

    @Override
    public final int getScreenshotWidth() {
        return this.screenshotContainer.getWidth();
    }

    @Override
    public final void setScreenshotOffset(float f, int i) {
        // Zero-duration animations move the screenshot to f at once. Here the shadow alpha uses
        // float division: f=-250 and i=1000 give 1 - 0.25 = 0.75.
        this.screenshotContainer.animate().x(f).setDuration(0).start();
        this.pageShadow.animate().alpha(1.0f - (Math.abs(f) / ((float) i))).setDuration(0).start();
    }

    @Override
    public final boolean isSelectionAndSwipeEnabled() {
        // True only when neither selection nor swipe is disabled; false if no book has opened.
        return this.gestureConfig != null && !this.gestureConfig.isSelectionDisabled() && !this.gestureConfig.isSwipeDisabled();
    }

    public final void fadeOutPageMask(int i) {
        // Fades only a visible mask; if the mask is already invisible or gone, nothing happens.
        if (this.pageMask.getVisibility() == View.VISIBLE) {
            ViewPropertyAnimator duration = this.pageMask.animate().alpha(0.0f).setDuration((long) i);
            if (Build.VERSION.SDK_INT < 16) {
                duration.setListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationEnd(Animator animator) {
                        ViewUtils.setGone(ReadiumReaderView.this.pageMask);
                    }
                });
            } else {
                // Does the same setGone as the listener branch above.
                duration.withEndAction(new HidePageMaskTask(this));
            }
            duration.start();
        }
    }

    public final boolean isTouchLocked() {
        // Touch counts as locked in either the Locked or the TtsLocked dispatcher state.
        return this.touchDispatcher.state == TouchDispatcher.State.Locked || this.touchDispatcher.state == TouchDispatcher.State.TtsLocked;
    }

    @Override
    public final PageView getPageView() {
        return (ReadiumPageView) this.pageView;
    }
}
