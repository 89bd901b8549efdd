/*
 * Runs the page's reply for a new selection: it passes the start and end CFI to the Epub3
 * selection strategy so that it starts the selection.
 */
package com.ixrovel.android.reader.views.readium;

import org.json.JSONException;
import org.json.JSONObject;

import logging.core.Logger;

/**
 * Passes the start and end CFI of a new selection: the selection editor starts it. The payload is {"startCfi", "endCfi"}.
 */
final class CfiComputedTask implements Runnable {
    private final ReadiumSelectionBridge bridge;
    private final String json;

    CfiComputedTask(ReadiumSelectionBridge bridge, String json) {
        this.bridge = bridge;
        this.json = json;
    }

    @Override
    public final void run() {
        try {
            JSONObject payload = new JSONObject(json);
            // Uses the same cast as BoxesComputedTask. A missing CFI arrives as an empty string,
            // so only malformed JSON text reaches the catch.
            BoxesComputedTask.strategy(bridge).selectionStarted(payload.optString("startCfi"), payload.optString("endCfi"));
        } catch (JSONException e) {
            Logger.error("Bad selection payload: " + json, e);
        }
    }
}
