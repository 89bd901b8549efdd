/*
 * Runs the page's "annotation page index" reply, given as JSON text: it reads the highlight id and
 * the page index and applies the highlight through the selection bridge's boxes presenter.
 */
package com.ixrovel.android.reader.views.readium;

import org.json.JSONException;
import org.json.JSONObject;

import logging.core.Logger;

/**
 * Passes the page index the page found for a highlight to the annotation presenter. The payload is
 * {"id", "pageIndex"}.
 */
final class AnnotationPageIndexTask implements Runnable {
    private final ReadiumSelectionBridge bridge;
    private final String json;

    AnnotationPageIndexTask(ReadiumSelectionBridge bridge, String json) {
        this.bridge = bridge;
        this.json = json;
    }

    @Override
    public final void run() {
        try {
            JSONObject payload = new JSONObject(json);
            // getInt throws when a key is missing or not a number; the highlight is then not
            // applied.
            bridge.boxesPresenter.applyHighlight(payload.getInt("id"), payload.getInt("pageIndex"));
        } catch (JSONException e) {
            // A bad payload is only logged; the presenter gets no call.
            Logger.error("Bad annotation page payload: " + json, e);
        }
    }
}
