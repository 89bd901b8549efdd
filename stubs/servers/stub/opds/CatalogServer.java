package stub.opds;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stub.cloud.CloudServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import sun.misc.Unsafe;

/**
 * A small OPDS catalogue server standing in for the catalogue hosts (no network here). It serves,
 * on 127.0.0.1 and a free port, feeds built from a folder of books:
 * <ul>
 * <li>{@code /feeds.json}, and {@code /api/opdsFeed/LANGUAGE} where the app asks the licensing host
 * for it: the catalogue list the app loads (a JSON array; {@link #setFeedList} replaces it; by default
 * one store, this catalogue);</li>
 * <li>{@code /opds}: the navigation feed, with its search description and a link to all books;</li>
 * <li>{@code /opds/all} and {@code /opds/search?q=...}: acquisition feeds, an entry per book;</li>
 * <li>{@code /opensearch.xml}: the OpenSearch description;</li>
 * <li>{@code /books/NAME}: the book files;</li>
 * <li>{@code /opds/private}: a protected acquisition feed (HTTP Basic, login "reader", password
 * "secret"; 401 without them);</li>
 * <li>{@code /opds/broken}: a feed that is no XML, for the error paths;</li>
 * <li>{@code /opdsFeed/product?id=...}, as the store's catalogue host answers it: the entry of the
 * first book whose file name holds the id.</li>
 * </ul>
 * Start it with {@link #start()}, or with {@link #start(InetSocketAddress, String)} on the address
 * that the test JVM's hosts file ({@code stubs/cloud/hosts}) gives a catalogue host; stop it with
 * {@link #stop()}.
 */
public final class CatalogServer {

    private static final String ATOM_NS = "xmlns=\"http://www.w3.org/2005/Atom\" xmlns:dc=\"http://purl.org/dc/terms/\""
            + " xmlns:opds=\"http://opds-spec.org/2010/catalog\" xmlns:opensearch=\"http://a9.com/-/spec/opensearch/1.1/\"";
    private static final String NAVIGATION = "application/atom+xml;profile=opds-catalog;kind=navigation";
    private static final String ACQUISITION = "application/atom+xml;profile=opds-catalog;kind=acquisition";

    private final File books;
    private HttpServer server;
    private String base;
    private volatile String feedList;

    public CatalogServer(File books) {
        this.books = books;
    }

    /** Starts serving; returns the base address ("http://127.0.0.1:PORT"). */
    public synchronized String start() throws IOException {
        return start(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), "127.0.0.1");
    }

    /** Starts serving on the address, known to the app by the host name; returns the base address. */
    public synchronized String start(InetSocketAddress address, String host) throws IOException {
        server = HttpServer.create(address, 0);
        int port = server.getAddress().getPort();
        base = "http://" + host + (port == 80 ? "" : ":" + port);
        server.createContext("/", this::handle);
        server.start();
        return base;
    }

    /**
     * Starts serving HTTPS on the address (port 443), known to the app by the host name, with a new
     * certificate whose trust store is written to {@code trustStore}; returns the base address.
     */
    public synchronized String startHttps(InetSocketAddress address, String host, File trustStore) throws Exception {
        server = CloudServer.createHttpsServer(address, host, trustStore);
        base = "https://" + host;
        server.createContext("/", this::handle);
        server.start();
        return base;
    }

    /** Serves the given folder of books until the process ends: {@code CatalogServer FOLDER}. */
    public static void main(String[] args) throws IOException {
        System.out.println(new CatalogServer(new File(args[0])).start() + "/opds");
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String getBase() {
        return base;
    }

    /** Replaces the catalogue list served at /feeds.json (null: the default one). */
    public void setFeedList(String json) {
        feedList = json;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            if (path.equals("/feeds.json") || path.startsWith("/api/opdsFeed/")) {
                send(exchange, 200, "application/json", feedList != null ? feedList
                        : "[{\"name\":\"Local catalogue\",\"url\":\"" + base + "/opds\",\"type\":\"STORE\",\"priority\":1}]");
            } else if (path.equals("/opds")) {
                send(exchange, 200, NAVIGATION, navigationFeed());
            } else if (path.equals("/opds/all")) {
                send(exchange, 200, ACQUISITION, acquisitionFeed("all", "All books", listBooks(null)));
            } else if (path.equals("/opds/search")) {
                String terms = query != null && query.startsWith("q=") ? URLDecoder.decode(query.substring(2), "UTF-8") : "";
                send(exchange, 200, ACQUISITION, acquisitionFeed("search", "Search: " + terms, listBooks(terms)));
            } else if (path.equals("/opensearch.xml")) {
                send(exchange, 200, "application/opensearchdescription+xml",
                        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<OpenSearchDescription xmlns=\"http://a9.com/-/spec/opensearch/1.1/\">"
                                + "<ShortName>Local catalogue</ShortName>"
                                + "<Url type=\"text/html\" template=\"" + base + "/search.html?q={searchTerms}\"/>"
                                + "<Url type=\"" + ACQUISITION + "\" template=\"" + base + "/opds/search?q={searchTerms}\"/>"
                                + "</OpenSearchDescription>");
            } else if (path.equals("/opds/private")) {
                // Basic authentication with reader / secret, as a protected catalogue asks for it
                String expected = "Basic " + Base64.getEncoder().encodeToString("reader:secret".getBytes(StandardCharsets.UTF_8));
                if (expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    send(exchange, 200, ACQUISITION, acquisitionFeed("private", "Private books", listBooks(null)));
                } else {
                    exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"catalogue\"");
                    send(exchange, 401, "text/plain", "login required");
                }
            } else if (path.equals("/opds/broken")) {
                send(exchange, 200, ACQUISITION, "<feed><entry>not closed");
            } else if (path.equals("/opdsFeed/product")) {
                String id = query == null ? "" : query.replaceAll("^(.*&)?id=([^&]*).*$", "$2");
                List<File> found = listBooks(id.isEmpty() ? "\0" : id);
                if (found.isEmpty()) {
                    send(exchange, 404, "text/plain", "not found");
                } else {
                    send(exchange, 200, "application/atom+xml;type=entry;profile=opds-catalog",
                            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + entry(found.get(0)).replace("<entry>", "<entry " + ATOM_NS + ">"));
                }
            } else if (path.startsWith("/books/")) {
                File file = new File(books, path.substring("/books/".length()));
                if (!file.isFile() || !file.getParentFile().equals(books)) {
                    send(exchange, 404, "text/plain", "not found");
                } else {
                    exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
                    sendBytes(exchange, 200, mimetype(file.getName()), Files.readAllBytes(file.toPath()));
                }
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } finally {
            exchange.close();
        }
    }

    private String navigationFeed() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feed " + ATOM_NS + ">"
                + "<id>urn:local:root</id><title>Local catalogue</title><updated>2026-01-01T00:00:00Z</updated>"
                + "<link rel=\"self\" href=\"/opds\" type=\"" + NAVIGATION + "\"/>"
                + "<link rel=\"start\" href=\"/opds\" type=\"" + NAVIGATION + "\"/>"
                + "<link rel=\"search\" href=\"/opensearch.xml\" type=\"application/opensearchdescription+xml\"/>"
                + "<entry><id>urn:local:all</id><title>All books</title><updated>2026-01-01T00:00:00Z</updated>"
                + "<content type=\"text\">Every book of the catalogue</content>"
                + "<link rel=\"subsection\" href=\"/opds/all\" type=\"" + ACQUISITION + "\"/></entry>"
                + "</feed>";
    }

    private String acquisitionFeed(String id, String title, List<File> files) {
        StringBuilder feed = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feed " + ATOM_NS + ">")
                .append("<id>urn:local:").append(id).append("</id><title>").append(escape(title)).append("</title>")
                .append("<updated>2026-01-01T00:00:00Z</updated>")
                .append("<link rel=\"self\" href=\"/opds/").append(id).append("\" type=\"").append(ACQUISITION).append("\"/>")
                .append("<link rel=\"search\" href=\"/opensearch.xml\" type=\"application/opensearchdescription+xml\"/>")
                .append("<opensearch:totalResults>").append(files.size()).append("</opensearch:totalResults>");
        for (File file : files) {
            feed.append(entry(file));
        }
        return feed.append("</feed>").toString();
    }

    private static String entry(File file) {
        String name = file.getName();
        return "<entry><id>urn:local:book:" + escape(name) + "</id>"
                + "<title>" + escape(titleOf(name)) + "</title>"
                + "<updated>2026-01-01T00:00:00Z</updated>"
                + "<author><name>Local author</name></author>"
                + "<dc:language>en</dc:language>"
                + "<summary>" + escape(name) + " (" + file.length() + " bytes)</summary>"
                + "<link rel=\"http://opds-spec.org/acquisition\" href=\"/books/" + encode(name)
                + "\" type=\"" + mimetype(name) + "\"/></entry>";
    }

    /** The book files, sorted by name; with terms, those whose name holds them (case ignored). */
    private List<File> listBooks(String terms) {
        File[] files = books.listFiles(File::isFile);
        List<File> list = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (terms == null || file.getName().toLowerCase(Locale.ROOT).contains(terms.toLowerCase(Locale.ROOT))) {
                    list.add(file);
                }
            }
        }
        return list;
    }

    private static String titleOf(String name) {
        int dot = name.lastIndexOf('.');
        return (dot > 0 ? name.substring(0, dot) : name).replace('_', ' ');
    }

    private static String mimetype(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".epub")) {
            return "application/epub+zip";
        } else if (lower.endsWith(".pdf")) {
            return "application/pdf";
        } else if (lower.endsWith(".lcpl")) {
            return "application/vnd.readium.lcp.license-1.0+json";
        } else if (lower.endsWith(".acsm")) {
            return "application/vnd.adobe.adept+xml";
        }
        return "application/octet-stream";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String encode(String name) {
        try {
            return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        sendBytes(exchange, status, type + (type.startsWith("application/atom") || type.startsWith("text") || type.endsWith("json") || type.endsWith("xml") ? "; charset=utf-8" : ""),
                body.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        putHeader(exchange.getResponseHeaders(), "Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Puts the header under its name as written ("Content-Type", as servers send it): the JDK's
     * {@link Headers} would rename it "Content-type", and its map is open to no one but through Unsafe.
     */
    @SuppressWarnings("unchecked")
    private static void putHeader(Headers headers, String name, String value) {
        try {
            Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Unsafe unsafe = (Unsafe) theUnsafe.get(null);
            Map<String, List<String>> map = (Map<String, List<String>>) unsafe.getObject(headers, unsafe.objectFieldOffset(Headers.class.getDeclaredField("map")));
            map.put(name, new ArrayList<>(Arrays.asList(value)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
