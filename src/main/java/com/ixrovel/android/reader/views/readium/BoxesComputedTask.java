/*
 * Runs the page's reply with selection boxes. It parses the JSON into PRectangles and passes them,
 * with the start and end CFI, to the selection strategy held by the bridge's highlight presenter.
 */
package com.ixrovel.android.reader.views.readium;

import com.hw.jpaper.util.PRectangle;
import com.ixrovel.android.reader.presenters.webview.epub3.Epub3SelectionEditorStrategy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import logging.core.Logger;

/**
 * Gives the selection's boxes, computed by the page, to the selection editor. The payload is
 * {"boxes": [{"left", "top", "width", "height"}, ...], "startCfi", "endCfi"}.
 */
final class BoxesComputedTask implements Runnable {
    private final ReadiumSelectionBridge bridge;
    private final String json;

    BoxesComputedTask(ReadiumSelectionBridge bridge, String json) {
        this.bridge = bridge;
        this.json = json;
    }

    @Override
    public final void run() {
        try {
            JSONObject payload = new JSONObject(json);
            // optString turns a missing CFI into an empty string instead of failing.
            strategy(bridge).notifySelectionBoxes(boxes(payload), payload.optString("startCfi"), payload.optString("endCfi"));
        } catch (JSONException e) {
            Logger.error("Bad boxes payload: " + json, e);
        }
    }

    /**
     * Needs the highlight presenter's selection state to be an Epub3SelectionEditorStrategy; any
     * other state fails the cast with a ClassCastException, not a JSONException.
     */
    static Epub3SelectionEditorStrategy strategy(ReadiumSelectionBridge bridge) {
        return (Epub3SelectionEditorStrategy) bridge.highlightPresenter.selectionState;
    }

    /** The "boxes" array of the payload (none when it is missing). */
    static List<PRectangle> boxes(JSONObject payload) throws JSONException {
        List<PRectangle> boxes = new ArrayList<>();
        JSONArray array = payload.optJSONArray("boxes");
        // The null check in the loop condition turns a missing "boxes" into an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject box = array.getJSONObject(i);
            // Each field is required. One box without "height" throws, and the whole payload is
            // then dropped. For example {"left":10,"top":20,"width":100,"height":15} gives
            // PRectangle(10, 20, 100, 15).
            boxes.add(new PRectangle(box.getInt("left"), box.getInt("top"), box.getInt("width"), box.getInt("height")));
        }
        return boxes;
    }
}
