/*
 * Connects the layout's search view to the caller's listeners and shows or hides it together with
 * its parent container. bind() looks up the view, styles it and installs two forwarders. One
 * mirrors open and close into the container, and the other hides the keyboard after a submit.
 * setSearchVisible then toggles both views and opens or closes the search, so it needs an earlier
 * bind() that found the view.
 */
package com.ixrovel.android.search;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;

import com.google.common.base.Preconditions;
import com.lapism.searchview.SearchView;
import com.ixrovel.android.utils.DateFormatUtils;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

public final class SearchController {

    @Nullable
    public SearchView searchView;

    @Nullable
    private ViewGroup container;

    private final Activity activity;
    private final SearchView.OnOpenCloseListener openCloseListener;
    private final SearchView.OnQueryTextListener queryTextListener;

    public SearchController(Activity activity, SearchView.OnOpenCloseListener openCloseListener,
                            SearchView.OnQueryTextListener queryTextListener) {
        this.activity = Preconditions.checkNotNull(activity, "activity must not be null");
        this.openCloseListener = Preconditions.checkNotNull(openCloseListener, "openCloseListener must not be null");
        this.queryTextListener = Preconditions.checkNotNull(queryTextListener, "queryTextListener must not be null");
    }

    public final void bind() {
        // If the layout has no view with this id, searchView stays null, container is left unset
        // and no listeners are installed.
        searchView = (SearchView) activity.findViewById(R.id.search_text);
        if (searchView != null) {
            container = (ViewGroup) searchView.getParent();

            // Keeps the typed query when the search closes, because setSearchVisible(true) clears
            // it itself before opening.
            searchView.setShouldClearOnClose(false);
            searchView.setShadowColor(ContextCompat.getColor(activity, R.color.mno_search_shadow_layout));
            searchView.setElevation(0);
            // A zero duration makes open and close immediate, which matches the animate flag that
            // setSearchVisible passes as false in this case.
            if (DateFormatUtils.areAnimationsDisabled()) {
                searchView.setAnimationDuration(0);
            }
            searchView.setTheme(DateFormatUtils.isDarkTheme() ? 3001 : 3000, true);

            searchView.setOnOpenCloseListener(new OpenCloseForwarder(container, openCloseListener));
            searchView.setOnQueryTextListener(new QueryTextForwarder(searchView, queryTextListener));
        }
    }

    public final void setSearchVisible(boolean visible) {
        ViewUtils.setShown(searchView, visible);
        ViewUtils.setShown(container, visible);
        if (visible) {
            // Dereferences searchView without a check, so this must follow a bind() that found the
            // view; the hide branch does the same.
            searchView.setQuery("", false);
            searchView.open(!DateFormatUtils.areAnimationsDisabled());
            searchView.setVersionMargins(2002);
        } else if (searchView.isSearchOpen()) {
            searchView.close(!DateFormatUtils.areAnimationsDisabled());
        }
    }

    /**
     * Both callbacks report the event as handled by returning true, whatever the wrapped listener
     * returned.
     */
    private static final class QueryTextForwarder implements SearchView.OnQueryTextListener {

        private final SearchView searchView;
        private final SearchView.OnQueryTextListener listener;

        QueryTextForwarder(SearchView searchView, SearchView.OnQueryTextListener listener) {
            this.searchView = searchView;
            this.listener = listener;
        }

        @Override
        public final boolean onQueryTextChange(String newText) {
            listener.onQueryTextChange(newText);
            return true;
        }

        @Override
        public final boolean onQueryTextSubmit(String query) {
            listener.onQueryTextSubmit(query);
            searchView.hideKeyboard();
            return true;
        }
    }

    /**
     * Notifies the caller's listener first and then changes the container through ViewUtils: shown
     * on open, set gone on close. The container's visibility therefore follows the search view's
     * open state.
     */
    private static final class OpenCloseForwarder implements SearchView.OnOpenCloseListener {

        private final ViewGroup container;
        private final SearchView.OnOpenCloseListener listener;

        OpenCloseForwarder(ViewGroup container, SearchView.OnOpenCloseListener listener) {
            this.container = container;
            this.listener = listener;
        }

        @Override
        public final boolean onClose() {
            listener.onClose();
            ViewUtils.setGone(container);
            return true;
        }

        @Override
        public final boolean onOpen() {
            listener.onOpen();
            ViewUtils.setVisible(container);
            return true;
        }
    }
}
