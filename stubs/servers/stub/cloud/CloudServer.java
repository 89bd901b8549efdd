package stub.cloud;

import com.ixrovel.bookari.BookariServiceUrl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the cloud server (BookariServiceUrl.CLOUD, the base of every SyncUrls address): no
 * such server can be reached here. It keeps accounts in memory and answers the account calls the
 * app makes, in the JSON the app's response classes read:
 * <ul>
 * <li>POST {@code sync/user/clientSignup} (login, email, password): creates an account, known by
 * its key sha1(login + sha1(password)) as the app computes it;</li>
 * <li>POST {@code sync/user/login} (login, key, v): the account's subscription (with its key, the
 * bytes of its stored files as its disk space used, and the books and notes it keeps), or the error
 * ERROR_INCORRECT_CREDENTIALS, or API_PROTOCOL_NEEDED when "v" is older than the version the server needs ({@link #setApiVersions});</li>
 * <li>GET {@code sync/user/token} (accountUuid, key): a session token ({@code accountToken},
 * {@code duration});</li>
 * <li>GET {@code sync/user/subscription} (accountUuid, token): the subscription.</li>
 * <li>POST {@code sync/<type>/batchSaveSync} (type, token, content: a record as the app's
 * converters write it): stores the record under a new revision of the account (a new uuid for
 * uuid 0; "deleted" removes it) and answers {"uuid", "type", "revision", "data"}. A change made
 * against an older revision than the stored one changes nothing: the answer holds the stored
 * version (the newer revision wins); a deletion always applies. A batch {"entries": [...]} (the
 * app's commit) stores each record and answers {"revisions": [...]};</li>
 * <li>GET {@code sync/sync/chunk} (afterUSN, maxEntries, token): the documents changed after the
 * revision, in revision order: {"revisions": [...], "currentUSN"}.</li>
 * <li>GET {@code sync/sync/status} (gcmRegistrationId, token): keeps the device's push registration
 * ({@link #pushRegistration}); answers {"currentUSN", "requiredApiVersion", "suggestedApiVersion"} (the
 * versions the server is set to).</li>
 * <li>contacts: {@link #requestContact} makes a contact request; {@code sync/userFeed/pendingContactsCount}
 * counts the requests to an account, {@code sync/userFeed/pendingContacts} lists them as an OPDS feed with
 * accept and decline links ({@code sync/userFeed/acceptContact?userId=}, {@code declineContact}); {@code sync/share/contacts} (and
 * {@code sync/user/getContacts}) lists the contacts: {"contacts": [{"id", "email", "pseudo"}], "isLast"};</li>
 * <li>shares: POST {@code sync/share/updateShareBook} (content: {"book", "isbn", "relations" (emails),
 * "relationIds"}) shares a book of the account: {"syncSharedBook": {"bookId", "remoteBookId", "shares"}};
 * {@code sync/share/sharedBooks} lists the account's shared books; {@code sync/book/pendingShares}
 * lists the shares to the account as an OPDS feed (the books' titles, their owners as authors) with
 * accept and decline links ({@code sync/book/acceptShare?id=}, which gives the recipient a copy of
 * the owner's book record, {@code declineShare}); the notes of the other side of a share are served
 * too (see the end of the file).</li>
 * <li>GET {@code sync/user/avatar} (userId, token): the account's avatar image ({@link #setAvatar}).</li>
 * </ul>
 * Errors come with status 200 and a body {"errors": [{"code", "name", "i18nKey", "uniqueCode"}]}.
 * An account's plan allows nothing (unpaid) unless {@link #setSyncPlan} says so.
 * <p>
 * {@link #start()} serves plain HTTP on 127.0.0.1 and a free port. {@link #startHttps} serves
 * HTTPS on a given address and port with a certificate made by {@code keytool}: with a hosts file
 * given to the JVM ({@code -Djdk.net.hosts.file}, the CLOUD host mapped to that address) and the
 * written trust store ({@code -Djavax.net.ssl.trustStore}), the app's own URLs reach it.
 */
public final class CloudServer {

    /** The error codes, as the app's CloudAPIError knows them. */
    public static final int INCORRECT_CREDENTIALS = 1001;
    public static final int NO_SUBSCRIPTION = 1002;
    public static final int TOO_MANY_DEVICES = 1004;
    public static final int API_PROTOCOL_NEEDED = 1007;
    public static final int LOGIN_TAKEN = 1100;

    /** A document the cloud keeps: its data as the app sent it, null once deleted. */
    private static final class Document {
        final int uuid;
        final int type;
        int revision;
        String data;

        Document(int uuid, int type) {
            this.uuid = uuid;
            this.type = type;
        }

        String toJson() {
            return "{\"uuid\":" + uuid + ",\"type\":" + type + ",\"revision\":" + revision
                    + (data == null ? ",\"deleted\":true" : ",\"data\":" + data) + "}";
        }
    }

    private static final class Account {
        final Map<String, Document> documents = new LinkedHashMap<>();
        final List<Account> contacts = new ArrayList<>();
        final List<Account> contactRequests = new ArrayList<>();
        /** The account's store purchases (book records as the app's purchases page reads them). */
        final List<String> purchases = new ArrayList<>();
        int usn;
        final int uuid;
        final String login;
        final String email;
        final String key;
        boolean sync;
        boolean donate;

        Account(int uuid, String login, String email, String key) {
            this.uuid = uuid;
            this.login = login;
            this.email = email;
            this.key = key;
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /** The next document uuid: one numbering for all the accounts, so the notes two accounts make on a shared book never share one. */
    private int nextUuid = 1;
    private final Map<String, Account> tokens = new HashMap<>();
    private final List<Share> shares = new ArrayList<>();
    /** The push registration id each account's device last gave with the sync status. */
    private final Map<String, String> pushRegistrations = new HashMap<>();

    /** A book of an account shared with another: pending until the recipient accepts it. */
    private static final class Share {
        final int id;
        final Account owner;
        final Account recipient;
        final int bookId;
        int acceptedAt;
        /** The uuid of the recipient's copy of the book, once accepted (0: none). */
        int copyUuid;

        Share(int id, Account owner, Account recipient, int bookId) {
            this.id = id;
            this.owner = owner;
            this.recipient = recipient;
            this.bookId = bookId;
        }

        String toJson() {
            return "{\"id\":" + id + ",\"ownerId\":" + owner.uuid + ",\"recipientId\":" + recipient.uuid
                    + ",\"recipientEmail\":" + quote(recipient.email) + (acceptedAt == 0 ? "" : ",\"acceptedAt\":" + acceptedAt) + "}";
        }
    }
    private HttpServer server;

    /** Serves plain HTTP on 127.0.0.1 and a free port; returns the base address ("http://127.0.0.1:PORT/"). */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Serves HTTPS on the address and port, with a new self-signed certificate for the host; its
     * trust store (password "changeit") is written to {@code trustStore}.
     */
    public synchronized void startHttps(InetSocketAddress address, String host, File trustStore) throws Exception {
        HttpsServer https = createHttpsServer(address, host, trustStore);
        https.createContext("/", this::handle);
        https.start();
        server = https;
    }

    /**
     * An HTTPS server (not started) on the address and port, with a new self-signed certificate for
     * the host made by {@code keytool}; its trust store (password "changeit") is written to {@code trustStore}.
     */
    public static HttpsServer createHttpsServer(InetSocketAddress address, String host, File trustStore) throws Exception {
        File keyStore = new File(trustStore.getParentFile(), host + ".p12");
        keyStore.delete();
        trustStore.delete();
        run("keytool", "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=" + host, "-ext", "SAN=dns:" + host, "-storetype", "PKCS12", "-keystore", keyStore.getPath(),
                "-storepass", "changeit", "-keypass", "changeit");
        File cert = new File(trustStore.getParentFile(), host + ".cer");
        run("keytool", "-exportcert", "-alias", "server", "-keystore", keyStore.getPath(), "-storepass", "changeit", "-file", cert.getPath());
        run("keytool", "-importcert", "-noprompt", "-alias", "server", "-file", cert.getPath(), "-storetype", "PKCS12",
                "-keystore", trustStore.getPath(), "-storepass", "changeit");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(address, 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return https;
    }

    private static void run(String... command) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new IOException("failed: " + String.join(" ", command));
        }
    }

    /** Stops serving; the server is stopped outside the lock, which a request being answered waits for. */
    public void stop() {
        HttpServer running;
        synchronized (this) {
            running = server;
            server = null;
        }
        if (running != null) {
            running.stop(0);
        }
    }

    /** Makes a contact request from one account to another (as a user of the web site would). */
    public synchronized void requestContact(String fromLogin, String toLogin) {
        accounts.get(toLogin).contactRequests.add(accounts.get(fromLogin));
    }

    /** The push registration id the account's device gave with its sync status (null: none). */
    public synchronized String pushRegistration(String login) {
        return pushRegistrations.get(login);
    }

    /** The protocol versions the server needs and suggests (the "v" of the app's calls); 0 (any) by default. */
    private int requiredApiVersion;
    private int suggestedApiVersion;

    /** Sets the protocol versions the server needs (a login with an older "v" is refused) and suggests. */
    public synchronized void setApiVersions(int required, int suggested) {
        requiredApiVersion = required;
        suggestedApiVersion = suggested;
    }

    /** Sets whether the account's plan includes sync (a paid plan); false by default. */
    public synchronized void setSyncPlan(String login, boolean sync) {
        accounts.get(login).sync = sync;
    }

    /** Sets whether the account's plan shows the donate entry; false by default. */
    public synchronized void setDonate(String login, boolean donate) {
        accounts.get(login).donate = donate;
    }

    /**
     * Serves until the process ends. With no argument: plain HTTP on 127.0.0.1 and a free port (its
     * address is printed). With a trust store file: HTTPS on port 443 of the address the CLOUD host
     * resolves to (run with the JVM's hosts file, {@code -Djdk.net.hosts.file=stubs/cloud/hosts}),
     * its certificate's trust store written to the file for the app's JVM.
     */
    public static void main(String[] args) throws Exception {
        CloudServer server = new CloudServer();
        if (args.length == 0) {
            System.out.println(server.start());
            return;
        }
        String host = new java.net.URL(BookariServiceUrl.CLOUD.rootUrl).getHost();
        server.startHttps(new InetSocketAddress(InetAddress.getByName(host), 443), host, new File(args[0]));
        System.out.println("https://" + host + "/ (trust store " + args[0] + ")");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            if (exchange.getRequestURI().getPath().startsWith("/sync/storage/")) {
                storage(exchange, exchange.getRequestURI().getPath().substring(1), params);
                return;
            }
            if (exchange.getRequestURI().getPath().equals("/sync/user/avatar")) {
                avatar(exchange, params);
                return;
            }
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            String path = exchange.getRequestURI().getPath();
            String body;
            synchronized (this) {
                body = answer(path.startsWith("/") ? path.substring(1) : path, params);
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", body.startsWith("<html>") ? "text/html; charset=utf-8"
                    : body.startsWith("<?xml") ? "application/atom+xml; charset=utf-8" : "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    private String answer(String path, Map<String, String> p) {
        switch (path) {
            case "sync/user/clientSignup": {
                String login = p.get("login");
                if (login == null || p.get("password") == null || accounts.containsKey(login)) {
                    return error(409, "ERROR_LOGIN_TAKEN", "error_login_taken", LOGIN_TAKEN);
                }
                accounts.put(login, new Account(accounts.size() + 1, login, p.get("email"), sha1(login + sha1(p.get("password")))));
                return "{}";
            }
            case "sync/user/login": {
                Account account = accounts.get(p.get("login"));
                if (account == null || !account.key.equals(p.get("key"))) {
                    return error(401, "ERROR_INCORRECT_CREDENTIALS", "error_incorrect_credentials", INCORRECT_CREDENTIALS);
                }
                if (Integer.parseInt(p.getOrDefault("v", "0")) < requiredApiVersion) {
                    return error(426, "API_PROTOCOL_NEEDED", "api_protocol_needed", API_PROTOCOL_NEEDED);
                }
                if (loginRefusals.containsKey(account.login)) {
                    return loginRefusals.get(account.login);
                }
                return subscription(account, true);
            }
            case "sync/user/token": {
                Account account = byUuid(p.get("accountUuid"));
                if (account == null || !account.key.equals(p.get("key"))) {
                    return error(401, "ERROR_INCORRECT_CREDENTIALS", "error_incorrect_credentials", INCORRECT_CREDENTIALS);
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, account);
                return "{\"accountUuid\":" + account.uuid + ",\"accountName\":" + quote(account.login)
                        + ",\"accountToken\":" + quote(token) + ",\"duration\":3600000}";
            }
            case "sync/user/subscription": {
                Account account = tokens.get(p.get("token"));
                if (account == null || !String.valueOf(account.uuid).equals(p.get("accountUuid"))) {
                    return error(401, "ERROR_INCORRECT_CREDENTIALS", "error_incorrect_credentials", INCORRECT_CREDENTIALS);
                }
                return subscription(account, false);
            }
            case "sync/sync/status": {
                Account account = tokens.get(p.get("token"));
                if (account == null) {
                    return error(401, "ERROR_INCORRECT_CREDENTIALS", "error_incorrect_credentials", INCORRECT_CREDENTIALS);
                }
                if (p.get("gcmRegistrationId") != null) {
                    pushRegistrations.put(account.login, p.get("gcmRegistrationId"));
                }
                return "{\"currentUSN\":" + account.usn + ",\"requiredApiVersion\":" + requiredApiVersion + ",\"suggestedApiVersion\":"
                        + suggestedApiVersion + "}";
            }
            case "sync/sync/chunk": {
                Account account = tokens.get(p.get("token"));
                if (account == null) {
                    return error(401, "ERROR_INCORRECT_CREDENTIALS", "error_incorrect_credentials", INCORRECT_CREDENTIALS);
                }
                int after = Integer.parseInt(p.getOrDefault("afterUSN", "0"));
                int max = Integer.parseInt(p.getOrDefault("maxEntries", "100"));
                List<Document> changed = new ArrayList<>();
                for (Document d : account.documents.values()) {
                    if (d.revision > after) {
                        changed.add(d);
                    }
                }
                changed.sort((a, b) -> Integer.compare(a.revision, b.revision));
                StringBuilder body = new StringBuilder("{\"revisions\":[");
                for (int i = 0; i < changed.size() && i < max; i++) {
                    body.append(i == 0 ? "" : ",").append(changed.get(i).toJson());
                }
                return body.append("],\"currentUSN\":").append(account.usn).append(",\"lastConsecutiveUSN\":")
                        .append(account.usn).append("}").toString();
            }
            case "sync/userFeed/pendingContactsCount":
            case "sync/userFeed/pendingContacts":
            case "sync/userFeed/acceptContact":
            case "sync/share/contacts":
            case "sync/user/getContacts":
            case "sync/share/updateShareBook":
            case "sync/share/sharedBooks":
            case "sync/book/pendingShares":
            case "sync/book/acceptShare":
            case "sync/share/getAnnotationsFromContactsForOneBook":
            case "sync/userFeed/declineContact":
            case "sync/book/declineShare": {
                Account account = tokens.get(p.get("token"));
                return account == null ? error(401, "ERROR_INCORRECT_CREDENTIALS", "error_incorrect_credentials", INCORRECT_CREDENTIALS)
                        : social(path, account, p);
            }
            case "sync/store/myPurchases": {
                Account account = tokens.get(p.get("token"));
                return account == null ? error(401, "ERROR_INCORRECT_CREDENTIALS", "error_incorrect_credentials", INCORRECT_CREDENTIALS)
                        : "{\"books\":[" + String.join(",", account.purchases) + "]}";
            }
            case "sync/loyalizr/token":
                return loyalizrToken(p);
            case "store/getStores":
            case "store/provideStore":
                return stores(path, p);
            default:
                if (path.startsWith("sync/") && path.endsWith("/batchSaveSync") && p.getOrDefault("content", "").startsWith("{\"entries\"")) {
                    return saveBatch(tokens.get(p.get("token")), Integer.parseInt(p.getOrDefault("type", "0")), p.get("content"));
                }
                if (path.startsWith("sync/") && path.endsWith("/batchSaveSync")) {
                    return save(tokens.get(p.get("token")), Integer.parseInt(p.getOrDefault("type", "0")), p.get("content"));
                }
                return null;
        }
    }

    /** The contact and share calls of a signed-in account (see the class comment). */
    private String social(String path, Account account, Map<String, String> p) {
        String signed = "accountUuid=" + account.uuid + "&token=" + p.get("token");
        switch (path) {
            case "sync/userFeed/pendingContactsCount":
                return "{\"pendingContactsCount\":" + account.contactRequests.size() + "}";
            case "sync/userFeed/pendingContacts": {
                StringBuilder page = new StringBuilder(FEED_START + "<title>Pending contacts</title><id>pendingContacts</id>");
                for (Account from : account.contactRequests) {
                    page.append(inviteEntry("contact-" + from.uuid, from.login, "/sync/userFeed/acceptContact?userId=" + from.uuid,
                            "/sync/userFeed/declineContact?userId=" + from.uuid, signed));
                }
                return page.append("</feed>").toString();
            }
            case "sync/userFeed/acceptContact": {
                Account from = byUuid(p.get("userId"));
                if (from == null || !account.contactRequests.remove(from)) {
                    return error(404, "ERROR_NO_REQUEST", "error_no_request", 1101);
                }
                account.contacts.add(from);
                from.contacts.add(account);
                return "{}";
            }
            case "sync/share/contacts":
            case "sync/user/getContacts": {
                StringBuilder body = new StringBuilder("{\"contacts\":[");
                for (int i = 0; i < account.contacts.size(); i++) {
                    Account c = account.contacts.get(i);
                    body.append(i == 0 ? "" : ",").append("{\"id\":").append(c.uuid).append(",\"email\":").append(quote(c.email))
                            .append(",\"pseudo\":").append(quote(c.login)).append("}");
                }
                return body.append("],\"isLast\":true}").toString();
            }
            case "sync/share/updateShareBook": {
                String content = p.get("content");
                int bookId = intField(content, "book");
                for (Account recipient : recipients(content)) {
                    if (recipient != account && findShare(account, recipient, bookId) == null) {
                        shares.add(new Share(shares.size() + 1, account, recipient, bookId));
                    }
                }
                return "{\"syncSharedBook\":" + sharedBook(account, bookId) + "}";
            }
            case "sync/share/sharedBooks": {
                StringBuilder body = new StringBuilder("{\"sharedBooks\":[");
                List<Integer> books = new ArrayList<>();
                for (Share share : shares) {
                    if (share.owner == account && !books.contains(share.bookId)) {
                        body.append(books.isEmpty() ? "" : ",").append(sharedBook(account, share.bookId));
                        books.add(share.bookId);
                    }
                }
                return body.append("]}").toString();
            }
            case "sync/book/pendingShares": {
                StringBuilder page = new StringBuilder(FEED_START + "<title>Pending shares</title><id>pendingShares</id>");
                for (Share share : shares) {
                    if (share.recipient == account && share.acceptedAt == 0) {
                        page.append(inviteEntry("share-" + share.id, field(sharedDocument(share), "title"),
                                "/sync/book/acceptShare?id=" + share.id, "/sync/book/declineShare?id=" + share.id, signed)
                                .replace("</title>", "</title><author><name>" + share.owner.login + "</name></author>"));
                    }
                }
                return page.append("</feed>").toString();
            }
            case "sync/userFeed/declineContact":
            case "sync/book/declineShare":
                return decline(path, account, p);
            case "sync/share/getAnnotationsFromContactsForOneBook":
                return contactNotes(account, Integer.parseInt(p.getOrDefault("bookId", "0")));
            default: {
                Share share = null;
                for (Share s : shares) {
                    if (String.valueOf(s.id).equals(p.get("id")) && s.recipient == account) {
                        share = s;
                    }
                }
                if (share == null) {
                    return error(404, "ERROR_NO_SHARE", "error_no_share", 1102);
                }
                share.acceptedAt = (int) (System.currentTimeMillis() / 1000);
                Document book = sharedDocument(share);
                if (book != null && share.copyUuid == 0) {
                    // the recipient's library receives the book with its next sync
                    Document copy = new Document(nextUuid++, book.type);
                    copy.revision = ++account.usn;
                    copy.data = book.data;
                    account.documents.put(copy.type + ":" + copy.uuid, copy);
                    share.copyUuid = copy.uuid;
                }
                return "{}";
            }
        }
    }

    /** The accounts a share names, by uuid ("relationIds") and by email ("relations"). */
    private List<Account> recipients(String content) {
        List<Account> found = new ArrayList<>();
        Matcher ids = Pattern.compile("\"relationIds\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(content);
        if (ids.find()) {
            for (String id : ids.group(1).split(",")) {
                Account a = byUuid(id.trim());
                if (a != null) {
                    found.add(a);
                }
            }
        }
        Matcher emails = Pattern.compile("\"relations\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(content);
        if (emails.find()) {
            for (Account a : accounts.values()) {
                if (a.email != null && emails.group(1).contains("\"" + a.email + "\"")) {
                    found.add(a);
                }
            }
        }
        return found;
    }

    private Share findShare(Account owner, Account recipient, int bookId) {
        for (Share share : shares) {
            if (share.owner == owner && share.recipient == recipient && share.bookId == bookId) {
                return share;
            }
        }
        return null;
    }

    private String sharedBook(Account owner, int bookId) {
        StringBuilder book = new StringBuilder("{\"bookId\":" + bookId + ",\"remoteBookId\":" + bookId + ",\"shares\":[");
        boolean first = true;
        for (Share share : shares) {
            if (share.owner == owner && share.bookId == bookId) {
                book.append(first ? "" : ",").append(share.toJson());
                first = false;
            }
        }
        return book.append("]}").toString();
    }

    /** Stores a record of the account (see the class comment). */
    private String save(Account account, int type, String record) {
        if (account == null || record == null) {
            return error(401, "ERROR_INCORRECT_CREDENTIALS", "error_incorrect_credentials", INCORRECT_CREDENTIALS);
        }
        int uuid = intField(record, "uuid");
        Document document = uuid == 0 ? null : account.documents.get(type + ":" + uuid);
        if (document == null) {
            document = new Document(uuid == 0 ? nextUuid++ : uuid, type);
            account.documents.put(type + ":" + document.uuid, document);
        } else if (intField(record, "revision") < document.revision && !isDeletion(record)) {
            return document.toJson();
        }
        document.revision = ++account.usn;
        document.data = isDeletion(record) ? null : record;
        return document.toJson();
    }

    /** Stores each record of a batch ({"entries": [...]}, as the app's commit sends it): {"revisions": [...]}. */
    private String saveBatch(Account account, int type, String batch) {
        try {
            com.ixrovel.json.JsonArray entries = new com.ixrovel.json.JsonObject(batch).optJsonArray("entries");
            StringBuilder body = new StringBuilder("{\"revisions\":[");
            for (int i = 0; i < entries.values.size(); i++) {
                body.append(i == 0 ? "" : ",").append(save(account, type, entries.optJsonObject(i).toString()));
            }
            return body.append("]}").toString();
        } catch (com.ixrovel.json.JSONException e) {
            return error(400, "ERROR_BAD_REQUEST", "error_bad_request", 1009);
        }
    }

    private static boolean isDeletion(String record) {
        return record.matches("(?s).*\"deleted\"\\s*:\\s*true.*");
    }

    /** The value of a top-level number field of a flat record (0 when absent). */
    private static int intField(String record, String name) {
        Matcher m = Pattern.compile("[{,]\\s*\"" + name + "\"\\s*:\\s*(\\d+)").matcher(record);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    private Account byUuid(String uuid) {
        for (Account account : accounts.values()) {
            if (String.valueOf(account.uuid).equals(uuid)) {
                return account;
            }
        }
        return null;
    }

    /**
     * The subscription of the account; the answer to a login also carries the account's key. Its
     * usage: the bytes of its stored files, the books and the notes (sketches too) it keeps, each
     * against the plan's limit (with a sync plan 100 MB, 1000 books, 100000 notes; none without).
     */
    private String subscription(Account a, boolean withKey) {
        long used = 0;
        for (StoredFile f : files) {
            used += f.owner == a && f.bytes != null ? f.bytes.length : 0;
        }
        int books = 0;
        int notes = 0;
        for (Document d : a.documents.values()) {
            books += d.type == 1 && d.data != null ? 1 : 0;
            notes += d.type == 2 && d.data != null ? 1 : 0;
        }
        return "{\"accountUuid\":" + a.uuid + ",\"accountName\":" + quote(a.login) + ",\"userEmail\":" + quote(a.email)
                + (withKey ? ",\"key\":" + quote(a.key) : "")
                + ",\"features\":{\"planName\":" + quote(a.sync ? "sync" : "free") + ",\"sync\":" + a.sync
                + ",\"unlockPremiumReader\":false,\"removeAdsInReader\":false,\"displayDonate\":" + a.donate + ",\"canUpgrade\":true}"
                + (a.purchases.isEmpty() ? "" : ",\"myPurchases\":" + quote(BookariServiceUrl.CLOUD.rootUrl + "sync/store/myPurchases"))
                + ",\"diskSpace\":{\"value\":" + used + ",\"maxValue\":" + diskSpace.getOrDefault(a, a.sync ? 104857600L : 0L) + "}"
                + ",\"books\":{\"value\":" + books + ",\"maxValue\":" + (a.sync ? 1000 : 0) + "}"
                + ",\"annotations\":{\"value\":" + notes + ",\"maxValue\":" + (a.sync ? 100000 : 0) + "}}";
    }

    private static String error(int code, String name, String i18nKey, int uniqueCode) {
        return "{\"errors\":[{\"code\":" + code + ",\"name\":" + quote(name) + ",\"i18nKey\":" + quote(i18nKey)
                + ",\"uniqueCode\":" + uniqueCode + "}]}";
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String quote(String s) {
        if (s == null) {
            return "null";
        }
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    // ---- account screens (added for the screens' tests: login refusals, invites) ----

    /** The error a login of the account is answered with after its key is checked (none by default). */
    private final Map<String, String> loginRefusals = new HashMap<>();

    /** Makes the logins of the account be refused with the error (as for a device limit reached). */
    public synchronized void refuseLogin(String login, String name, int uniqueCode) {
        loginRefusals.put(login, error(403, name, name.toLowerCase(), uniqueCode));
    }


    // ---- invites (pending shares and contact requests as OPDS feeds, declined) ----

    private static final String FEED_START = "<?xml version=\"1.0\" encoding=\"utf-8\"?><feed xmlns=\"http://www.w3.org/2005/Atom\">";

    /** An invite of a pending feed: its accept link first, then its decline link, both signed. */
    private static String inviteEntry(String id, String title, String accept, String decline, String signed) {
        String sign = "&amp;" + signed.replace("&", "&amp;");
        return "<entry><title>" + title + "</title><id>" + id + "</id><link rel=\"accept\" href=\"" + accept + sign
                + "\"/><link rel=\"decline\" href=\"" + decline + sign + "\"/></entry>";
    }

    /** Declines a contact request ({@code userId}) or a share ({@code id}) made to the account. */
    private String decline(String path, Account account, Map<String, String> p) {
        if (path.equals("sync/userFeed/declineContact")) {
            return account.contactRequests.remove(byUuid(p.get("userId"))) ? "{}" : error(404, "ERROR_NO_REQUEST", "error_no_request", 1101);
        }
        for (Share s : shares) {
            if (String.valueOf(s.id).equals(p.get("id")) && s.recipient == account && s.acceptedAt == 0) {
                shares.remove(s);
                return "{}";
            }
        }
        return error(404, "ERROR_NO_SHARE", "error_no_share", 1102);
    }

    /** @return how many documents the account keeps on the cloud (deleted ones left out) */
    public synchronized int keptDocuments(String login) {
        int kept = 0;
        for (Document document : accounts.get(login).documents.values()) {
            kept += document.data == null ? 0 : 1;
        }
        return kept;
    }

    /** Shares a book of one account with another (as the owner would from another device). */
    public synchronized void shareBook(String ownerLogin, String recipientLogin, int bookId) {
        int id = 1;
        for (Share s : shares) {
            id = Math.max(id, s.id + 1);
        }
        shares.add(new Share(id, accounts.get(ownerLogin), accounts.get(recipientLogin), bookId));
    }

    /**
     * Adds a store purchase to the account: its subscription then names its purchases page
     * ({@code sync/store/myPurchases}, {"books": [...]}).
     */
    public synchronized void addPurchase(String login, String title, String storeName, String refInStore) {
        accounts.get(login).purchases.add("{\"title\":" + quote(title) + ",\"drm\":\"ADOBE\",\"storeName\":" + quote(storeName)
                + ",\"refInStore\":" + quote(refInStore) + "}");
    }

    /** Makes two accounts contacts of each other (as an accepted request would). */
    public synchronized void makeContacts(String login, String otherLogin) {
        accounts.get(login).contacts.add(accounts.get(otherLogin));
        accounts.get(otherLogin).contacts.add(accounts.get(login));
    }

    /** The avatar images of the accounts, by uuid ({@code sync/user/avatar?userId=}, with a token). */
    private final Map<String, byte[]> avatars = new HashMap<>();

    /** Gives the account an avatar image (PNG bytes). */
    public synchronized void setAvatar(String login, byte[] png) {
        avatars.put(String.valueOf(accounts.get(login).uuid), png);
    }

    /** Answers {@code sync/user/avatar} with the account's image (404 when it has none or no session). */
    private void avatar(HttpExchange exchange, Map<String, String> p) throws IOException {
        byte[] png;
        synchronized (this) {
            png = tokens.get(p.get("token")) == null ? null : avatars.get(p.get("userId"));
        }
        if (png == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.getResponseHeaders().add("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(png);
        }
    }

    // ---- end of account screens ----

    // ---------------------------------------------------------------------------------------
    // Stored files (sync/storage/*): the files of the documents (book files, sketches), kept in
    // memory with their bytes.
    // <ul>
    // <li>GET {@code sync/storage/uploadUrl} (type, uuid: the document's, mimetype, size, identifier,
    // checksum, token): where to send the file: {"uuid": the file's, "url", "status": 2}; the error
    // ERROR_QUOTA (1005) when the account's files would pass its disk space (100 MB with a sync
    // plan, none without, see {@link #setDiskSpace});</li>
    // <li>PUT {@code sync/storage/file} (id, key: from that url): keeps the bytes; the file is then
    // a document of type STORED_FILE (9) of the account, {"uuid", "documentUuid", "type", "mimetype",
    // "checksum", "fileSize", "status": 1, "identifier"}, given to the other devices by the chunk
    // call. GET with the same address gives the bytes back (404 when there are none);</li>
    // <li>GET {@code sync/storage/downloadUrl} (type, uuid: the document's, fileUuid, token): where
    // to fetch the file: {"url", "status": 1, "checksum"}, or {"status": 0} when none is stored.</li>
    // </ul>
    // ---------------------------------------------------------------------------------------

    private static final int STORED_FILE = 9;
    private static final int QUOTA = 1005;

    private static final class StoredFile {
        final int uuid;
        final Account owner;
        final int documentUuid;
        final int type;
        final String identifier;
        final String key = UUID.randomUUID().toString();
        String mimetype;
        String checksum;
        byte[] bytes;

        StoredFile(int uuid, Account owner, int documentUuid, int type, String identifier) {
            this.uuid = uuid;
            this.owner = owner;
            this.documentUuid = documentUuid;
            this.type = type;
            this.identifier = identifier;
        }
    }

    private final List<StoredFile> files = new ArrayList<>();
    private final Map<Account, Long> diskSpace = new HashMap<>();

    /** Sets the bytes the account may store (by default 100 MB with a sync plan, none without). */
    public synchronized void setDiskSpace(String login, long bytes) {
        diskSpace.put(accounts.get(login), bytes);
    }

    private void storage(HttpExchange exchange, String path, Map<String, String> p) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String base = (server instanceof HttpsServer ? "https://" : "http://") + exchange.getRequestHeaders().getFirst("Host") + "/";
        int status = 200;
        byte[] answer;
        synchronized (this) {
            Account account = tokens.get(p.get("token"));
            StoredFile file = null;
            for (StoredFile f : files) {
                if (path.equals("sync/storage/file") ? String.valueOf(f.uuid).equals(p.get("id")) && f.key.equals(p.get("key"))
                        : f.owner == account && String.valueOf(f.type).equals(p.get("type")) && String.valueOf(f.documentUuid).equals(p.get("uuid"))
                        && (p.get("fileUuid") == null || String.valueOf(f.uuid).equals(p.get("fileUuid")))
                        && (p.get("identifier") == null || p.get("identifier").equals(f.identifier))) {
                    file = f;
                }
            }
            String text;
            if (path.equals("sync/storage/file")) {
                if (file == null || ("GET".equals(exchange.getRequestMethod()) && file.bytes == null)) {
                    status = 404;
                    text = "";
                } else if ("GET".equals(exchange.getRequestMethod())) {
                    text = null;
                } else {
                    file.bytes = body;
                    Document document = new Document(file.uuid, STORED_FILE);
                    document.revision = ++file.owner.usn;
                    document.data = "{\"uuid\":" + file.uuid + ",\"documentUuid\":" + file.documentUuid + ",\"type\":" + file.type
                            + ",\"mimetype\":" + quote(file.mimetype) + ",\"checksum\":" + quote(file.checksum) + ",\"fileSize\":" + body.length
                            + ",\"status\":1,\"identifier\":" + quote(file.identifier) + "}";
                    file.owner.documents.put(STORED_FILE + ":" + file.uuid, document);
                    text = "{}";
                }
            } else if (account == null) {
                text = error(401, "ERROR_INCORRECT_CREDENTIALS", "error_incorrect_credentials", INCORRECT_CREDENTIALS);
            } else if (path.equals("sync/storage/downloadUrl")) {
                text = file == null || file.bytes == null ? "{\"status\":0}" : "{\"url\":" + quote(base + "sync/storage/file?id=" + file.uuid
                        + "&key=" + file.key) + ",\"status\":1,\"checksum\":" + quote(file.checksum) + "}";
            } else if (path.equals("sync/storage/uploadUrl")) {
                long used = Long.parseLong(p.getOrDefault("size", "0"));
                for (StoredFile f : files) {
                    used += f.owner == account && f != file && f.bytes != null ? f.bytes.length : 0;
                }
                if (used > diskSpace.getOrDefault(account, account.sync ? 104857600L : 0L)) {
                    text = error(413, "ERROR_QUOTA", "error_quota", QUOTA);
                } else {
                    if (file == null) {
                        file = new StoredFile(files.size() + 1, account, Integer.parseInt(p.getOrDefault("uuid", "0")),
                                Integer.parseInt(p.getOrDefault("type", "0")), p.get("identifier"));
                        files.add(file);
                    }
                    file.mimetype = p.get("mimetype");
                    file.checksum = p.get("checksum");
                    text = "{\"uuid\":" + file.uuid + ",\"url\":" + quote(base + "sync/storage/file?id=" + file.uuid + "&key=" + file.key)
                            + ",\"status\":2}";
                }
            } else {
                status = 404;
                text = "";
            }
            answer = text == null ? file.bytes : text.getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    // ---------------------------------------------------------------------------------------
    // End of the stored files.
    // ---------------------------------------------------------------------------------------

    // ---------------------------------------------------------------------------------------
    // Invitation (loyalizr) links: the link names a token the server gave out for an account, and
    // its answer is that account's subscription with its key, as the answer to a login.
    // ---------------------------------------------------------------------------------------

    private final Map<String, Account> invitations = new HashMap<>();

    /** An invitation link that signs the account in. */
    public synchronized String invitationLink(String login) {
        String token = UUID.randomUUID().toString();
        invitations.put(token, accounts.get(login));
        return BookariServiceUrl.CLOUD.rootUrl + "sync/loyalizr/token?token=" + token;
    }

    private String loyalizrToken(Map<String, String> p) {
        Account account = invitations.get(p.get("token"));
        return account == null ? error(401, "ERROR_INCORRECT_CREDENTIALS", "error_incorrect_credentials", INCORRECT_CREDENTIALS)
                : subscription(account, true);
    }

    // ---------------------------------------------------------------------------------------
    // End of the invitation links.
    // ---------------------------------------------------------------------------------------

    // ---------------------------------------------------------------------------------------
    // Books shared and their notes: a share names the owner's book by the local id the owner's
    // record carries ("localId"); accepted, the recipient gets a copy of the record (see
    // acceptShare). {@code sync/share/getAnnotationsFromContactsForOneBook} (bookId: the asker's
    // book uuid, token) answers the notes the other side of each accepted share of that book
    // stored on its copy, as the chunk call does, each record with its "ownerId" and "ownerName"
    // and the asker's "bookId".
    // Stores: {@code store/provideStore} (name, url) keeps a store (known again by its name) and
    // answers {"name", "url", "uuid"}; {@code store/getStores} (name) lists the stores whose name
    // holds the text: {"stores": [...]}.
    // ---------------------------------------------------------------------------------------

    private final List<String[]> stores = new ArrayList<>();

    /** The owner's stored record of the book a share names, or null. */
    private static Document sharedDocument(Share share) {
        for (Document d : share.owner.documents.values()) {
            if (d.type == 1 && d.data != null && intField(d.data, "localId") == share.bookId) {
                return d;
            }
        }
        return null;
    }

    private static String field(Document document, String name) {
        try {
            return document == null ? null : new com.ixrovel.json.JsonObject(document.data).optString(name, null);
        } catch (com.ixrovel.json.JSONException e) {
            return null;
        }
    }

    private String contactNotes(Account account, int bookId) {
        StringBuilder body = new StringBuilder("{\"revisions\":[");
        try {
            for (Share share : shares) {
                Document owned = sharedDocument(share);
                boolean owner = share.owner == account && owned != null && owned.uuid == bookId;
                if (share.copyUuid == 0 || !owner && !(share.recipient == account && share.copyUuid == bookId)) {
                    continue;
                }
                Account contact = owner ? share.recipient : share.owner;
                for (Document note : contact.documents.values()) {
                    if (note.type == 2 && note.data != null && intField(note.data, "bookId") == (owner ? share.copyUuid : owned.uuid)) {
                        String data = new com.ixrovel.json.JsonObject(note.data).putInt("bookId", bookId).putInt("ownerId", contact.uuid)
                                .put("ownerName", contact.login).toString();
                        body.append(body.charAt(body.length() - 1) == '[' ? "" : ",").append("{\"uuid\":").append(note.uuid)
                                .append(",\"type\":2,\"revision\":").append(note.revision).append(",\"data\":").append(data).append("}");
                    }
                }
            }
        } catch (com.ixrovel.json.JSONException e) {
            return error(500, "UNKNOWN_ERROR", "unknown_error", -1);
        }
        return body.append("]}").toString();
    }

    private String stores(String path, Map<String, String> p) {
        String name = p.getOrDefault("name", "");
        StringBuilder body = new StringBuilder("{\"stores\":[");
        for (int i = 0; i < stores.size(); i++) {
            String store = "{\"name\":" + quote(stores.get(i)[0]) + ",\"url\":" + quote(stores.get(i)[1]) + ",\"uuid\":" + (i + 1) + "}";
            if (path.equals("store/provideStore") && stores.get(i)[0].equalsIgnoreCase(name)) {
                return store;
            }
            if (stores.get(i)[0].toLowerCase().contains(name.toLowerCase())) {
                body.append(body.charAt(body.length() - 1) == '[' ? "" : ",").append(store);
            }
        }
        if (path.equals("store/provideStore")) {
            stores.add(new String[]{name, p.get("url")});
            return stores(path, p);
        }
        return body.append("]}").toString();
    }
}
