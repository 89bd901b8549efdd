package stub.cloud;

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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the cloud server (BookariServiceUrl.CLOUD, the base of every SyncUrls address): no
 * such server can be reached here. It keeps accounts in memory and answers the account calls the
 * app makes, in the JSON the app's response classes read:
 * <ul>
 * <li>POST {@code sync/user/clientSignup} (login, email, password): creates an account, known by
 * its key sha1(login + sha1(password)) as the app computes it;</li>
 * <li>POST {@code sync/user/login} (login, key): the account's subscription (with its key), or the error
 * ERROR_INCORRECT_CREDENTIALS;</li>
 * <li>GET {@code sync/user/token} (accountUuid, key): a session token ({@code accountToken},
 * {@code duration});</li>
 * <li>GET {@code sync/user/subscription} (accountUuid, token): the subscription.</li>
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
    public static final int LOGIN_TAKEN = 1100;

    private static final class Account {
        final int uuid;
        final String login;
        final String email;
        final String key;
        boolean sync;

        Account(int uuid, String login, String email, String key) {
            this.uuid = uuid;
            this.login = login;
            this.email = email;
            this.key = key;
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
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
        File keyStore = new File(trustStore.getParentFile(), "cloud-server.p12");
        keyStore.delete();
        trustStore.delete();
        run("keytool", "-genkeypair", "-alias", "cloud", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=" + host, "-ext", "SAN=dns:" + host, "-storetype", "PKCS12", "-keystore", keyStore.getPath(),
                "-storepass", "changeit", "-keypass", "changeit");
        File cert = new File(trustStore.getParentFile(), "cloud-server.cer");
        run("keytool", "-exportcert", "-alias", "cloud", "-keystore", keyStore.getPath(), "-storepass", "changeit", "-file", cert.getPath());
        run("keytool", "-importcert", "-noprompt", "-alias", "cloud", "-file", cert.getPath(), "-storetype", "PKCS12",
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
        https.createContext("/", this::handle);
        https.start();
        server = https;
    }

    private static void run(String... command) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new IOException("failed: " + String.join(" ", command));
        }
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Sets whether the account's plan includes sync (a paid plan); false by default. */
    public synchronized void setSyncPlan(String login, boolean sync) {
        accounts.get(login).sync = sync;
    }

    /** Serves until the process ends, on 127.0.0.1 and a free port: {@code CloudServer}. */
    public static void main(String[] args) throws IOException {
        System.out.println(new CloudServer().start());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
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
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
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
            default:
                return null;
        }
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
     * The subscription of the account; the answer to a login also carries the account's key.
     */
    private static String subscription(Account a, boolean withKey) {
        return "{\"accountUuid\":" + a.uuid + ",\"accountName\":" + quote(a.login) + ",\"userEmail\":" + quote(a.email)
                + (withKey ? ",\"key\":" + quote(a.key) : "")
                + ",\"features\":{\"planName\":" + quote(a.sync ? "sync" : "free") + ",\"sync\":" + a.sync
                + ",\"unlockPremiumReader\":false,\"removeAdsInReader\":false,\"displayDonate\":false,\"canUpgrade\":true}"
                + ",\"diskSpace\":{\"value\":0,\"maxValue\":" + (a.sync ? 104857600 : 0) + "}}";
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
}
