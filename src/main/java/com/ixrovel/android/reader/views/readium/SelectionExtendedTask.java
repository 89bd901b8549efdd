/*
 * Parses a selection-extended JSON message and passes its boxes and its start and end CFIs to the
 * bridge's selection strategy. JSON that cannot be parsed is only logged.
 */
package com.ixrovel.android.reader.views.readium;

import org.json.JSONException;
import org.json.JSONObject;

import logging.core.Logger;

/**
 * Passes an extended selection: the selection editor gets its new boxes and bounds. The payload is {"boxes", "startCfi", "endCfi"}.
 */
final class SelectionExtendedTask implements Runnable {
    private final ReadiumSelectionBridge bridge;
    private final String json;

    SelectionExtendedTask(ReadiumSelectionBridge bridge, String json) {
        this.bridge = bridge;
        this.json = json;
    }

    @Override
    public final void run() {
        try {
            JSONObject payload = new JSONObject(json);
            // A missing "startCfi" or "endCfi" arrives as an empty string, because optString never
            // returns null for an absent key.
            BoxesComputedTask.strategy(bridge).notifySelectionExtended(BoxesComputedTask.boxes(payload), payload.optString("startCfi"), payload.optString("endCfi"));
        } catch (JSONException e) {
            Logger.error("Bad selection payload: " + json, e);
        }
    }
}
