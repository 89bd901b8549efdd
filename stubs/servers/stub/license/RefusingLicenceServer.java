package stub.license;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * STAND-IN for the licence server (BookariServiceUrl.LICENSING): a local HTTP server on this
 * machine that refuses every request (HTTP 403). {@link #start()} points the JVM's HTTP proxy
 * setting (http.proxyHost/http.proxyPort) at it, so the app's requests to the licence host reach
 * it instead of the network; {@link #stop()} clears the setting.
 */
public final class RefusingLicenceServer {
    private final HttpServer server;
    /**
     * The requested URIs (absolute, as a proxy receives them), in order.
     */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private RefusingLicenceServer(final HttpServer server) {
        this.server = server;
    }

    public static RefusingLicenceServer start() throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final RefusingLicenceServer stub = new RefusingLicenceServer(server);
        server.createContext("/", exchange -> {
            stub.requests.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
        return stub;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        server.stop(0);
    }
}
