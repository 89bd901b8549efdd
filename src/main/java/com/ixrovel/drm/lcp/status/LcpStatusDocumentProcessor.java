/*
 * Holds everything one register or return step needs. process fetches the licence's status
 * document through the manager and passes it to handle; LcpStatusDocumentHandler calls handle
 * directly with a document it already has. handle posts this device's id and model to the register
 * or return link, refreshes the manager's cached status, then runs onDone if the licence still
 * opens.
 */
package com.ixrovel.drm.lcp.status;

import android.os.Build;

import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.drm.lcp.LcpLicenses;
import com.ixrovel.drm.lcp.LcpManager;
import com.ixrovel.drm.lcp.LcpStatus;
import com.ixrovel.drm.lcp.LcpStatusDocument;
import com.ixrovel.util.network.MnoHttpClient;

import org.readium.sdk.lcp.License;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import logging.core.Logger;

/**
 * Acts on the status document of an opened licence: registers this device before the book is
 * opened when the licence is still "ready", or deregisters it when the user returns the book; then
 * runs onDone, only with a status document and a licence the LCP library accepts (onDone may run the
 * fulfilment again).
 */
public class LcpStatusDocumentProcessor {

    final LcpManager manager;

    final File file;

    final LcpStatus status;

    final MnoHttpClient client;

    final MnoActivity activity;

    final LcpStatusDocumentAction action;

    final Runnable onDone;

    public LcpStatusDocumentProcessor(LcpManager manager, File file, LcpStatus status, MnoHttpClient client,
                                      MnoActivity activity, LcpStatusDocumentAction action, Runnable onDone) {
        this.manager = manager;
        this.file = file;
        this.status = status;
        this.client = client;
        this.activity = activity;
        this.action = action;
        this.onDone = onDone;
    }

    /** Fetches the licence's status document and acts on it. */
    public void process(License license) {
        handle(manager.loadStatusDocument(file));
    }

    final void handle(LcpStatusDocument document) {
        if (document != null) {
            // OPEN_BOOK uses the register link, and DEREGISTER uses the return link.
            String rel = action == LcpStatusDocumentAction.OPEN_BOOK ? "register" : "return";
            // A return is always sent, but a register only while the status is "ready", so a
            // licence in any other state, such as active, gets no register request.
            boolean wanted = action == LcpStatusDocumentAction.DEREGISTER || "ready".equals(document.getStatus());
            String link = document.getLink(rel);
            if (wanted && link != null) {
                Map<String, String> params = new HashMap<>();
                params.put("id", manager.getDeviceId());
                params.put("name", Build.MODEL);
                // Template parts in braces are cut from the href, so an href ending in
                // register{?id,name} is posted to the path ending in register, with id and name
                // sent as parameters.
                String answer = client.newRequest(link.replaceAll("\\{[^}]*\\}", "")).withParams(params).post();
                Logger.debug("LCP " + rel + ": " + answer);
                // Refreshes the cached LcpStatus for the file after the server has answered.
                manager.readStatus(file);
            }
            // A null document skips this too; onDone also waits on a fresh licence check, so a
            // refused licence never reaches it.
            if (onDone != null && LcpLicenses.openLicense(manager.lcpEngine, file) != null) {
                onDone.run();
            }
        }
    }
}
