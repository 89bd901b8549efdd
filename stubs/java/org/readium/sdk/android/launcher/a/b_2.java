package org.readium.sdk.android.launcher.a;

import android.content.Context;

import org.readium.sdk.android.ManifestItem;
import org.readium.sdk.android.Package;
import org.readium.sdk.android.launcher.b.c_2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * Stand-in for the Readium SDK launcher (not served by any registry; the callers use its short
 * names): the book server's content handler. The reader's own scripts (paths under
 * "/readium-shared-js/" and "/xpub-js/") come from the app's assets, everything else from the
 * book, HTML passed through the injector.
 */
public final class b_2 {

    private final Context context;
    private final Package pkg;
    private final org.readium.sdk.android.launcher.b.b_2 injector;
    /** The JavaScript API the pages talk to, or null. */
    public final c_2 jsApi;

    public b_2(Context context, Package pkg, boolean reflow, org.readium.sdk.android.launcher.b.b_2 injector,
               c_2 jsApi, Object bookInfos, Object storage) {
        this.context = context;
        this.pkg = pkg;
        this.injector = injector;
        this.jsApi = jsApi;
    }

    /** Serves the request into the response (404 when there is no such resource). */
    public void a(d_2 request, e response) {
        String path = request.a.startsWith("/") ? request.a.substring(1) : request.a;
        byte[] data = null;
        String mime = URLConnection.guessContentTypeFromName(path);
        try {
            if (path.startsWith("readium-shared-js/") || path.startsWith("xpub-js/")) {
                try (InputStream in = context.getAssets().open(path)) {
                    data = readAll(in);
                } catch (IOException missing) {
                    data = null;
                }
            } else if (pkg != null) {
                data = pkg.getContent(path);
                ManifestItem item = pkg.getManifestItem(path);
                if (item != null) {
                    mime = item.mediaType;
                }
                if (data != null && injector != null) {
                    byte[] injected = injector.a(data, mime, request.a, item, pkg);
                    if (injected != null) {
                        data = injected;
                    }
                }
            }
        } catch (IOException ex) {
            data = null;
        }
        if (data == null) {
            response.a.setStatusCodeAndReasonPhrase(404, "Not Found");
            response.a.setData(new ByteArrayInputStream(new byte[0]));
            return;
        }
        response.a.setMimeType(mime == null ? "application/octet-stream" : mime);
        response.a.setData(new ByteArrayInputStream(data));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
