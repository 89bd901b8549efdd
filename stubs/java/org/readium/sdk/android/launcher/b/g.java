package org.readium.sdk.android.launcher.b;

import android.webkit.WebResourceResponse;

import com.google.common.collect.LinkedListMultimap;

import org.readium.sdk.android.launcher.a.b_2;
import org.readium.sdk.android.launcher.a.d_2;
import org.readium.sdk.android.launcher.a.e;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Stand-in for the Readium SDK launcher (not served by any registry; the callers use its short
 * names): the local HTTP server the reader pages are loaded from (used before Android 7, where the
 * web view can't be given the book's resources directly). Serves GET requests through the content
 * handler, one connection at a time.
 */
public final class g {

    private final String host;
    private final int port;
    private final b_2 handler;

    public g(String host, int port, b_2 handler) {
        this.host = host;
        this.port = port;
        this.handler = handler;
    }

    /** Starts serving on a background thread. */
    public void a() throws IOException {
        final ServerSocket server = new ServerSocket(port, 16, InetAddress.getByName(host));
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    serve(socket);
                } catch (IOException ignored) {
                    // the next connection is served anyway
                }
            }
        }, "readium-server");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        String[] line = String.valueOf(in.readLine()).split(" ");
        if (line.length < 2) {
            return;
        }
        String path = line[1].split("\\?")[0];
        WebResourceResponse response = new WebResourceResponse("text/html", "UTF-8", 200, "OK", new HashMap<>(), null);
        handler.a(new d_2(path, LinkedListMultimap.create(), line[0]), new e(new HashMap<>(), response));
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.0 " + response.getStatusCode() + " " + response.getReasonPhrase() + "\r\nContent-Type: "
                + response.getMimeType() + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        InputStream data = response.getData();
        if (data != null) {
            byte[] buffer = new byte[8192];
            for (int n; (n = data.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        out.flush();
    }
}
