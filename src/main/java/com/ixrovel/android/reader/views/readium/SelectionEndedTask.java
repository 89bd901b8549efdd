/*
 * Parses a selection-end JSON message and passes its boxes, CFI and text to the bridge's selection
 * strategy. A malformed payload is only logged, so nothing reaches the strategy.
 */
package com.ixrovel.android.reader.views.readium;

import org.json.JSONException;
import org.json.JSONObject;

import logging.core.Logger;

/**
 * Passes the end of a selection: the selection editor ends it with its boxes, CFI and text. The payload is {"boxes", "cfi", "text"}.
 */
final class SelectionEndedTask implements Runnable {
    private final ReadiumSelectionBridge bridge;
    private final String json;

    SelectionEndedTask(ReadiumSelectionBridge bridge, String json) {
        this.bridge = bridge;
        this.json = json;
    }

    @Override
    public final void run() {
        try {
            JSONObject payload = new JSONObject(json);
            // optString gives an empty string, not null, when "cfi" or "text" is absent.
            BoxesComputedTask.strategy(bridge).endSelection(BoxesComputedTask.boxes(payload), payload.optString("cfi"), payload.optString("text"));
        } catch (JSONException e) {
            Logger.error("Bad selection payload: " + json, e);
        }
    }
}
