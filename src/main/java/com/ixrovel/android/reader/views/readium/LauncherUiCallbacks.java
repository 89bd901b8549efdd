/*
 * Bridges the page's "LauncherUI" JavaScript calls to the selection presenter. Both methods post
 * their work through presenter.post, so presenter must be set before the page calls in. The
 * pagination JSON is parsed on the calling thread, and only the built PaginationInfo crosses to
 * the presenter. If snapshotCounter is set, it is ended after each pagination is applied.
 */
package com.ixrovel.android.reader.views.readium;

import android.webkit.JavascriptInterface;

import com.ixrovel.android.reader.activities.Epub3WebViewFragment;
import com.ixrovel.android.reader.presenters.webview.readium.SelectionPresenter;
import com.ixrovel.android.reader.views.EpubWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.readium.sdk.android.launcher.model.Page;
import org.readium.sdk.android.launcher.model.PaginationInfo;

import logging.core.Logger;

/**
 * The reader page's "LauncherUI" calls: once the page's reader is ready the book is opened in it;
 * each new layout (pagination) goes to the presenter, and ends the snapshot shown meanwhile.
 * JavaScript calls come on a background thread: the work is posted to the presenter.
 */
public final class LauncherUiCallbacks {
    /**
     * Optional: when null, pagination is applied but no snapshot is ended.
     */
    public SnapshotCounter snapshotCounter;
    public SelectionPresenter presenter;

    /** The fragment and web view are those the calls come from. */
    public LauncherUiCallbacks(Epub3WebViewFragment<?> fragment, EpubWebView webView) {
    }

    @JavascriptInterface
    public void onReaderInitialized() {
        // loadBookStorage runs through the presenter's post, not on the JavaScript thread.
        presenter.post(() -> presenter.loadBookStorage());
    }

    /**
     * The payload is the reader's pagination event: {"openPages": [{"spineItemPageIndex",
     * "spineItemPageCount", "idref", "spineItemIndex"}, ...], "pageProgressionDirection"}.
     */
    @JavascriptInterface
    public void onPaginationChanged(String json) {
        try {
            // The spine size is read here on the calling thread. A JSON error is only logged:
            // nothing is posted, and the snapshot is not ended either.
            PaginationInfo info = parse(new JSONObject(json), presenter.getBookPackage().getSpineItems().size());
            presenter.post(() -> {
                presenter.onPaginationChanged(info);
                if (snapshotCounter != null) {
                    // Ended after the presenter has taken the new pagination, so the snapshot
                    // lasts until the layout is known.
                    snapshotCounter.end("onPaginationChanged", true, SnapshotCounter.EventTriggered.NONE);
                }
            });
        } catch (JSONException e) {
            Logger.error("Bad pagination payload: " + json, e);
        }
    }

    static PaginationInfo parse(JSONObject json, int spineItemCount) throws JSONException {
        // A missing direction counts as left-to-right.
        String direction = json.optString("pageProgressionDirection", "ltr");
        // Only the exact string "rtl" sets right-to-left; any other value counts as left-to-right.
        PaginationInfo info = new PaginationInfo(json, direction, "rtl".equals(direction), spineItemCount);
        JSONArray pages = json.optJSONArray("openPages");
        for (int i = 0; pages != null && i < pages.length(); i++) {
            JSONObject page = pages.getJSONObject(i);
            // The last argument is the page's position among the open pages. With two open pages,
            // they get 0 and 1. A page missing any field throws, and the whole payload is dropped.
            info.addOpenPage(new Page(page.getInt("spineItemPageIndex"), page.getInt("spineItemPageCount"),
                    page.getString("idref"), page.getInt("spineItemIndex"), i));
        }
        return info;
    }
}
