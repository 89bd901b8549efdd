/*
 * Turns each app request into one JavaScript call on the reader page. Every method goes through
 * call(), which writes the function name and arguments as script text and posts it to the
 * main-thread handler for the loader, so calls reach the page in the order they were posted,
 * whatever thread makes them. The nested Runnables wrap single calls for code that schedules work.
 * openBook sends the package, settings and stored data; the other methods move pages, push
 * settings and themes, or drive highlights, selection, search, speech and storage replies.
 */
package com.ixrovel.android.reader.presenters.webview.readium;

import android.os.Handler;
import android.os.Looper;

import com.hw.cookie.common.collections.ActionMap;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.Highlight;
import com.hw.cookie.ebookreader.model.TocItem;
import com.ixrovel.android.reader.presenters.model.SelectionTouchInfos;
import com.ixrovel.android.reader.presenters.webview.readium.storage.Namespace;
import com.ixrovel.android.reader.presenters.webview.readium.storage.StorageError;
import com.ixrovel.android.reader.views.ReaderView;
import com.ixrovel.android.reader.views.readium.SnapshotCounter;
import com.ixrovel.utils.ReadiumThemeBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.readium.sdk.android.Package;
import org.readium.sdk.android.SpineItem;
import org.readium.sdk.android.launcher.model.OpenPageRequest;
import org.readium.sdk.android.launcher.model.ViewerSettings;
import org.readium.sdk.android.launcher.model.d_2;

import java.util.List;
import java.util.Map;

import logging.core.Logger;

/**
 * The reader page's script as the app calls it: Readium's reader ({@code ReadiumSDK.reader}) for
 * the book and its pages, and the app's own page scripts ({@code ixrovel.*}, loaded by the
 * injectors) for highlights, search, themes, selection, speech and storage. Each call is run in
 * the web view on the main thread.
 */
public final class ReadiumJsApi {

    /** Sets the web view's text zoom. */
    public interface TextZoomListener {
        void setTextZoom(int textZoom);
    }

    /** Turns the page's search on. */
    public static final class SearchStartTask implements Runnable {
        private final ReadiumJsApi api;

        public SearchStartTask(ReadiumJsApi api) {
            this.api = api;
        }

        @Override
        public void run() {
            api.call("ixrovel.search.start");
        }
    }

    /** Turns the page's search off. */
    public static final class SearchCloseTask implements Runnable {
        private final ReadiumJsApi api;

        public SearchCloseTask(ReadiumJsApi api) {
            this.api = api;
        }

        @Override
        public void run() {
            api.call("ixrovel.search.close");
        }
    }

    /** Tells the page how a storage request ended. */
    public static final class ReadiumPresenterErrorTask implements Runnable {
        private final ReadiumJsApi api;
        private final StorageError error;
        private final Namespace namespace;
        private final String key;

        public ReadiumPresenterErrorTask(ReadiumJsApi api, StorageError error, Namespace namespace, String key) {
            this.api = api;
            this.error = error;
            this.namespace = namespace;
            this.key = key;
        }

        @Override
        public void run() {
            api.notifyStorageResult(error, namespace, key);
        }
    }

    private final d_2.a_2 jsLoader;
    private final TextZoomListener textZoomListener;
    private final ReaderView readerView;
    /**
     * Bound to the main looper, so every posted script is handed to the loader on the UI thread.
     */
    public final Handler mainThread = new Handler(Looper.getMainLooper());
    /** Counts the page snapshots taken while pages load. */
    public SnapshotCounter snapshotCounter;

    public ReadiumJsApi(d_2.a_2 jsLoader, TextZoomListener textZoomListener, ReaderView readerView) {
        this.jsLoader = jsLoader;
        this.textZoomListener = textZoomListener;
        this.readerView = readerView;
    }

    /** Runs function(args...) in the page; strings are quoted, JSON values written as they are. */
    void call(String function, Object... args) {
        // For example, the function f with the arguments a"b (a string) and true builds f("a\"b",
        // true): arguments are separated by a comma and a space, with none before the first.
        StringBuilder js = new StringBuilder(function).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                js.append(", ");
            }
            // Strings go through JSONObject.quote, so any quotes, backslashes or line breaks in
            // them stay inside the literal. Everything else uses String.valueOf: JSONObject and
            // JSONArray become their JSON text, numbers and booleans become bare literals, and a
            // null argument becomes the word null.
            js.append(args[i] instanceof String ? JSONObject.quote((String) args[i]) : String.valueOf(args[i]));
        }
        final String script = "javascript:" + js.append(')');
        Logger.debug("ReadiumJsApi: " + script);
        // The script is posted rather than run inline, so call returns before the page sees it.
        mainThread.post(() -> jsLoader.a(script));
    }

    // ---- book and pages

    /** Opens the book in the reader at the request (null: its start), with its settings and storage. */
    public void openBook(Package pkg, ViewerSettings settings, OpenPageRequest request, ActionMap<Namespace, Object> storage) {
        try {
            JSONObject data = new JSONObject();
            JSONArray items = new JSONArray();
            // Only each item's href and idref are sent, in spine order.
            for (SpineItem item : pkg.getSpineItems()) {
                items.put(new JSONObject().put("href", item.getHref()).put("idref", item.getIdRef()));
            }
            data.put("package", new JSONObject().put("rootUrl", "").put("rendition_layout", pkg.getRenditionLayout())
                    .put("spine", new JSONObject().put("items", items)));
            data.put("settings", settingsJson(settings));
            // With no request, the openPageRequest key is left out rather than set to null.
            if (request != null) {
                data.put("openPageRequest", request.toJson());
            }
            JSONObject stored = new JSONObject();
            // Each namespace is looked up by its enum in the storage map and written under its
            // script name. If the map gives null, JSONObject.put drops that key instead of writing
            // null.
            for (Namespace namespace : Namespace.values()) {
                stored.put(namespace.getKey(), storage.get(namespace));
            }
            data.put("storage", stored);
            call("ReadiumSDK.reader.openBook", data);
        } catch (JSONException e) {
            // Any JSON failure stops the whole open, and the reader page is never called.
            Logger.error("Cannot open the book in the reader", e);
        }
    }

    public void openPage(OpenPageRequest request) {
        // The fields are tried in a fixed order, b, then c, then d, and only the first non-null
        // one is used; with all three null the reader opens page 0 of a. For example, if b and c
        // are both set, only the CFI call is sent.
        if (request.b != null) {
            call("ReadiumSDK.reader.openSpineItemElementCfi", request.a, request.b);
        } else if (request.c != null) {
            call("ReadiumSDK.reader.openSpineItemElementId", request.a, request.c);
        } else if (request.d != null) {
            call("ReadiumSDK.reader.openContentUrl", request.d);
        } else {
            call("ReadiumSDK.reader.openSpineItemPage", request.a, 0);
        }
    }

    public void openPageRight() {
        call("ReadiumSDK.reader.openPageRight");
    }

    public void openPageLeft() {
        call("ReadiumSDK.reader.openPageLeft");
    }

    /** Shows the next page under the current one, for a swipe. */
    public void previewPageRight() {
        call("ixrovel.previewPageRight");
    }

    public void previewPageLeft() {
        call("ixrovel.previewPageLeft");
    }

    /** Lays the page out again. */
    public void refresh() {
        call("ReadiumSDK.reader.handleViewportResize");
    }

    private static JSONObject settingsJson(ViewerSettings settings) throws JSONException {
        // The settings object carries a single field, fontSize, taken from a(); both
        // updateSettings and applyTheme send it.
        return new JSONObject().put("fontSize", settings.a());
    }

    public void updateSettings(ViewerSettings settings) {
        // The same a() value goes to the listener as the text zoom. This runs first, on the
        // calling thread, and it runs even if building the JSON then fails.
        textZoomListener.setTextZoom(settings.a());
        try {
            call("ReadiumSDK.reader.updateSettings", settingsJson(settings));
        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    public void setReadingSystem(Map<String, String> readingSystem) {
        call("ixrovel.setReadingSystem", new JSONObject(readingSystem));
    }

    /** Marks the table of contents entries of the page's spine item. */
    public void updateTocItems(List<TocItem> items) {
        JSONArray list = new JSONArray();
        for (TocItem item : items) {
            // Only the titles are sent, in list order; an empty list sends an empty array.
            list.put(item.getTitle());
        }
        call("ixrovel.updateTocItems", list);
    }

    public void applyTheme(ReadiumThemeBuilder theme, ViewerSettings settings) {
        try {
            // Two arguments are sent: first the theme's night flag, font size, margin, font family
            // and line spacing, then the same settings object that updateSettings sends. A
            // JSONException skips the whole call.
            call("ixrovel.applyTheme", new JSONObject().put("night", theme.nightMode).put("fontSize", theme.getFontSize())
                    .put("margin", theme.getMargin()).put("fontFamily", theme.getFontFamily())
                    .put("lineSpacing", theme.lineSpacing), settingsJson(settings));
        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    // ---- highlights, selection and search

    public void showAnnotations(List<Annotation> annotations) {
        JSONArray list = new JSONArray();
        try {
            for (Annotation annotation : annotations) {
                // put drops a key whose value is null, so an annotation with no location or color
                // arrives without that field.
                list.put(new JSONObject().put("id", annotation.getId()).put("location", annotation.location)
                        .put("endLocation", annotation.endLocation).put("color", annotation.color)
                        .put("style", annotation.highlightStyle.name()));
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        // This is sent even after a JSONException, holding the annotations added before it; an
        // empty input sends an empty array.
        call("ixrovel.highlights.show", list);
    }

    public void onHighlightSelected(Highlight highlight) {
        call("ixrovel.highlights.select", highlight.getId());
    }

    /** Extends the selection to the touch (page point in CSS pixels). */
    public void updateSelection(Object webView, int densityDpi, SelectionTouchInfos touch) {
        // A null touch sends nothing.
        if (touch != null) {
            // Android's baseline density is 160 dpi, so dividing by densityDpi/160 turns screen
            // pixels into CSS pixels. At 480 dpi the scale is 3, and a touch at (300, 451) is sent
            // as (100, 150) after rounding.
            float scale = densityDpi / 160f;
            call("ixrovel.selection.update", Math.round(touch.touch.x / scale), Math.round(touch.touch.y / scale),
                    touch.isHandleOnRight());
        }
    }

    public void updateSelectionEnd(SelectionTouchInfos touch) {
        // Unlike updateSelection, there is no null check here, so touch must not be null.
        call("ixrovel.selection.end", touch.getStartCfi(), touch.getEndCfi());
    }

    public void search(String text, boolean forward) {
        call("ixrovel.search.find", text, forward);
    }

    // ---- speech

    public void setActive(boolean active) {
        call("ixrovel.tts.setActive", active);
    }

    public void startSpeaking() {
        call("ixrovel.tts.start");
    }

    public void resumeSpeaking() {
        call("ixrovel.tts.resume");
    }

    public void stopSpeaking() {
        call("ixrovel.tts.stop");
    }

    public void speakNext() {
        call("ixrovel.tts.next");
    }

    public void speakPrevious() {
        call("ixrovel.tts.previous");
    }

    // ---- storage

    public void notifyStorageResult(StorageError error, Namespace namespace, String key) {
        // The script gets the numeric code, not the enum name. A null namespace is sent as an
        // empty string, while error must not be null.
        call("ixrovel.storage.onResult", error.code, namespace == null ? "" : namespace.getKey(), key);
    }

    public void notifyRecordingResult(StorageError error) {
        call("ixrovel.storage.onRecordingResult", error.code);
    }
}
