/*
 * Runs the status-document actions on a document the caller already has, so no second fetch is
 * made; as a Runnable it can be handed to the provider's runTask. No cached LcpStatus is passed
 * on, so the status field stays null.
 */
package com.ixrovel.drm.lcp.status;

import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.drm.lcp.LcpProvider;
import com.ixrovel.drm.lcp.LcpStatusDocument;
import com.ixrovel.util.network.MnoHttpClient;

import java.io.File;

/**
 * Acts on a status document already fetched (see {@link LcpStatusDocumentProcessor}), as a task
 * of the provider.
 */
public final class LcpStatusDocumentHandler extends LcpStatusDocumentProcessor implements Runnable {

    private final LcpStatusDocument document;

    public LcpStatusDocumentHandler(LcpProvider provider, File file, LcpStatusDocument document, MnoHttpClient client,
                                    MnoActivity activity, LcpStatusDocumentAction action, Runnable onDone) {
        super(provider, file, null, client, activity, action, onDone);
        this.document = document;
    }

    @Override
    public void run() {
        // With a null document, handle does nothing, not even onDone.
        handle(document);
    }
}
