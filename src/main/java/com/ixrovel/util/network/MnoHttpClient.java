/*
 * Wraps one Apache HttpClient, set up once in the constructor with a pooled connection manager,
 * logging and header interceptors and a credentials provider, and offers GET, POST, file download
 * and XML DOM fetching over it. Callers get a RequestBuilder from newRequest, and its query,
 * fetchContent, post and download methods lead to queryContent, get, post and downloadFile. GET
 * queries run through queryContent, which retries doQueryContent once and follows 3xx responses by
 * recursion. Most request paths apply the shared HeaderProvider when applyHeaders is set, and
 * applyTimeout writes into the client-wide params before a request runs. shutdown2 nulls the
 * client, so it has to be the last call made on an instance.
 */
package com.ixrovel.util.network;

import android.net.TrafficStats;
import android.util.Log;

import com.google.common.collect.ImmutableMap;
import com.hw.cookie.common.util.ContextHelper;
import com.hw.cookie.framework.CancelToken;
import com.ixrovel.opds.xml.XmlUtils;
import com.ixrovel.util.CrashReports;
import com.ixrovel.util.MathUtils;
import com.ixrovel.util.PerfTimer;

import logging.core.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.apache.commons.lang.StringUtils;

public final class MnoHttpClient {

    /**
     * Used only by downloadToStream: when true, a 401 throws HttpUnauthorizedException; when
     * false, a 401 comes back as an ordinary status result.
     */
    private final boolean failOnUnauthorized;
    public static final ResponseListener NO_OP_LISTENER = new ResponseListener() {
        // onMessage, onProgress and isCancelled are not declared in ResponseListener, so they come
        // from CancelToken.
        @Override
        public final void onMessage(String message) {
        }

        @Override
        public final void onProgress(int totalKb, int receivedKb, int speedKbps) {
        }
        @Override
        public final void onStatus(String statusMessage) {
        }
        @Override
        public final void onFailure(String message, String errorCode, String exceptionMessage) {
        }
        @Override
        public final void onComplete() { }
        @Override
        public final boolean isCancelled() { return false; }
    };

    /**
     * Thrown by doQueryContent for any status of 500 or higher; queryContent catches it as a plain
     * Exception and counts it as a failed try.
     */
    private static class HttpServerInternalErrorException extends RuntimeException {

        /**
         * Holds response.toString() from the failing response, not a body read from the entity.
         */
        private final String htmlText;
        private final String url;

        public HttpServerInternalErrorException(String url, String htmlText) {
            super("HttpServerInternalErrorException: " + url);
            this.url = url;
            this.htmlText = htmlText;
        }

        public String getUrl() {
            return url;
        }

        public String getHtmlText() {
            return htmlText;
        }
    }

    /**
     * Passes through queryContent's retry loop untouched, so a 401 is never retried; a caller can
     * use getRegisterUrl to offer a registration page.
     */
    public static class HttpUnauthorizedException extends RuntimeException {
        private static final long serialVersionUID = 5926833518624179551L;

        /**
         * Null when built with the one-argument constructor, as post and downloadToStream do;
         * doQueryContent fills it from a response header.
         */
        private final String registerUrl;
        private final String url;

        public HttpUnauthorizedException(String url) {
            this(url, null);
        }

        public HttpUnauthorizedException(String url, String registerUrl) {
            super("HttpUnauthorizedException: " + url);
            this.registerUrl = registerUrl;
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public String getRegisterUrl() {
            return registerUrl;
        }
    }

    /**
     * Static way in to the private instance queryDom, for callers that hold a client reference.
     */
    public static DomResult queryDom(MnoHttpClient httpClient, String url, Map<String, String> headers) {
        return httpClient.queryDom(url, headers);
    }

    /**
     * Lazily created singleton, guarded by the synchronized getInstance.
     */
    private static MnoHttpClient instance;
    private DefaultHttpClient httpClient;
    private final HeaderProvider headerProvider;
    /**
     * One context reused by every doQueryContent call, so per-context state carries from one GET
     * query to the next; execute() does not pass it.
     */
    private final HttpContext httpContext;

    /* Whether the header provider is applied to outgoing requests */
    public boolean applyHeaders = true;

    private MnoHttpClient(String userAgent, boolean automaticRedirect,
                          boolean failOnUnauthorized, SSLFactoryMode sslFactoryMode, HeaderProvider headerProvider) {
        this.headerProvider = headerProvider;
        // SyncBasicHttpContext synchronizes access to attributes, since the shared context can be
        // used from several threads.
        this.httpContext = new SyncBasicHttpContext(new BasicHttpContext());

        HttpParams httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
        // Lets POSTs with a body send Expect: 100-continue and wait for the server before sending
        // the entity.
        HttpProtocolParams.setUseExpectContinue(httpParams, true);
        HttpProtocolParams.setUserAgent(httpParams, userAgent);

        // When true, HttpClient follows redirects on its own, so the 3xx branches further down
        // only see responses it did not follow.
        httpParams.setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, automaticRedirect);
        httpParams.setBooleanParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);

        httpParams.setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("opds", PlainSocketFactory.getSocketFactory(), 80));
        try {
            SSLSocketFactory factory;
            // Both lenient modes get a LenientSSLSocketFactory built with that mode; every other
            // mode uses the library's default factory.
            switch (sslFactoryMode) {
                case BOOKARI_CLOUD:
                case ACCEPT_ALL:
                    factory = new LenientSSLSocketFactory(sslFactoryMode);
                    break;
                default:
                    factory = SSLSocketFactory.getSocketFactory();
                    break;
            }
            schemeRegistry.register(new Scheme("https", factory, 443));
        } catch (final Exception ex) {
            Log.e("MnoHttpClient", ex.getMessage() + "", ex);
        }

        // Socket read timeout is 60 s and connect timeout is 15 s; each is set through both the
        // helper and the raw parameter key.
        HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000); /* Time in ms */
        httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 60 * 1000);
        HttpConnectionParams.setConnectionTimeout(httpParams, 15 * 1000); /* Time in ms */
        httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15 * 1000);
        HttpConnectionParams.setTcpNoDelay(httpParams, true);

        // The thread-safe pooled manager lets one client serve several threads at once, as the
        // shared singleton does.
        final ThreadSafeClientConnManager tsConnectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        this.httpClient = new DefaultHttpClient(tsConnectionManager, httpParams);
        httpClient.addRequestInterceptor(new RequestLoggingInterceptor());
        httpClient.addResponseInterceptor(new ResponseLoggingInterceptor());
        // Interceptors run in the order they were added: request logging first, then the header
        // interceptor.
        httpClient.addRequestInterceptor(new RequestHeaderInterceptor());

        this.failOnUnauthorized = failOnUnauthorized;
        httpClient.setCredentialsProvider(CredentialsProviderFactory.create());
    }

    public static synchronized MnoHttpClient getInstance() {
        if (instance == null) {
            // Default singleton: automatic redirects on, a 401 during download returned as a
            // status, and a lenient SSL mode.
            instance = create(true, false, SSLFactoryMode.BOOKARI_CLOUD);
        }
        return instance;
    }

    public static MnoHttpClient create(boolean automaticRedirect, boolean failOnUnauthorized, SSLFactoryMode sslFactoryMode) {
        // User agent and header provider come from ClientDefaults.instance, so every client made
        // here shares them.
        return new MnoHttpClient(ClientDefaults.instance.userAgent, automaticRedirect,
                failOnUnauthorized, sslFactoryMode, ClientDefaults.instance.headerProvider);
    }

    public final RequestBuilder newRequest(String url) {
        return new RequestBuilder(url);
    }

    /**
     * Inner class, so every terminal call runs on the client that created it; headers, targetPath
     * and listener are public fields set directly by the caller.
     */
    public final class RequestBuilder {
        public final String url;
        public String targetPath;
        public ResponseListener listener;
        public Map<String, String> headers = new HashMap<>();
        private Map<String, String> postParams = new HashMap<>();

        private RequestBuilder(String url) {
            this.url = url;
        }

        /**
         * Merges into the pending POST parameters; a null map is ignored, and a repeated key takes
         * the later value.
         */
        public final RequestBuilder withParams(Map<String, String> sessionCreationParams) {
            if (sessionCreationParams != null)
                postParams.putAll(sessionCreationParams);
            return this;
        }

        public final HttpResult query() {
            // Goes straight to queryContent, without the synchronization that fetchContent gets
            // through get.
            return queryContent(url, headersOrEmpty(headers));
        }

        public final String fetchContent() {
            return MnoHttpClient.this.get(url, headersOrEmpty(headers));
        }

        public final String post() {
            // postParams become the form body and headers the request headers; post then adds two
            // Accept headers to the headers map it is given.
            return MnoHttpClient.this.post(url, headersOrEmpty(postParams), headersOrEmpty(headers));
        }

        public final DownloadResult download() {
            // Without a targetPath no request is made and a failed result comes back at once.
            if (targetPath != null)
                return MnoHttpClient.this.downloadFile(url, targetPath, listener, headersOrEmpty(headers));
            else
                return DownloadResult.failed();
        }

        /**
         * Turns a null map into the shared immutable empty map, so the loops over entries
         * downstream need no null check.
         */
        public static Map<String, String> headersOrEmpty(Map<String, String> m) {
            return m != null ? m : Collections.<String, String>emptyMap();
        }
    }

    /**
     * Gives doQueryContent at most two tries: a result, including null, ends the loop, a 401 is
     * rethrown at once, and any other exception counts as a failed try. After the second failure
     * the error is reported and the placeholder below is returned, so the caller gets an empty
     * text/plain result rather than an exception.
     */
    private HttpResult queryContent(String url, Map<String, String> headers) {
        HttpResult queryResult = HttpResult.of("text/plain", 0);
        int tryCount = 0;
        while (tryCount < 2) {
            try {
                queryResult = doQueryContent(url, headers);
                break;
            } catch (HttpUnauthorizedException e) {
                /* No need to retry... */
                throw e;
            } catch (Exception e) {
                ++tryCount;
                if (tryCount == 2)
                    CrashReports.reportCloudError(e, url);
            }
        }

        return queryResult;
    }

    /**
     * Returns null when the URL has no host or HttpGet rejects it, and also when an
     * IllegalStateException is swallowed below. Every other failure aborts the request and
     * rethrows it, and the entity is always consumed in finally.
     */
    private HttpResult doQueryContent(String userUri, Map<String, String> headers) throws IOException {
        String url = "doQueryContent, original url: " + userUri;
        int indexCol = userUri.indexOf(':');
        String urlWithHttp = indexCol != -1 ? userUri : "http://" + userUri;
        urlWithHttp = urlWithHttp.trim();

        url = "doQueryContent, url: " + urlWithHttp;
        url = "doQueryContent, Uri.parse(url).getHost() => " + OpdsUrl.parse(urlWithHttp).getHost();

        if (OpdsUrl.parse(urlWithHttp).getHost() == null)
            return null;

        HttpGet httpget = null;
        try {
            httpget = new HttpGet(urlWithHttp);
            // Provider headers go on before the caller's headers, and addHeader appends, so a name
            // used in both is sent twice.
            if (applyHeaders)
                applyHeaders(urlWithHttp, httpget);
        } catch (IllegalArgumentException e) {
            Log.w("MnoHttpClient", "Invalid url " + urlWithHttp, e);
            return null;
        }

        HttpResult queryResult = null;
        HttpEntity entity = null;
        try {
            // Set network timeout
            applyTimeout();
            // Set headers
            for (Map.Entry<String, String> keyValue : headers.entrySet()) {
                httpget.addHeader(keyValue.getKey(), keyValue.getValue());
            }

            url = "#### Calling client.execute() " + httpget.toString();
            // Tags the socket traffic of this thread for TrafficStats before the request opens any
            // connection.
            TrafficStats.setThreadStatsTag(TrafficTags.getTag());
            HttpResponse response = httpClient.execute(httpget, httpContext);
            final int statusCode = response.getStatusLine().getStatusCode();
            url = "#### Status code: " + statusCode;
            if (statusCode >= 500) {
                url = "#### HTTP - SERVER INTERNAL_ERROR ! HTML: " + response;
                throw new HttpServerInternalErrorException(urlWithHttp, response.toString());
            }

            entity = response.getEntity();
            final String contentType = HttpUtils.getHeader(response, "Content-Type");
            if (statusCode >= 300 && statusCode < 400) {
                OpdsUrl requestUrl = OpdsUrl.parse(urlWithHttp);
                String redirectedUrl = response.getFirstHeader("Location").getValue();
                OpdsUrl location = requestUrl.newBuilder().resolve(redirectedUrl).build();
                url = "location: " + location.toString();
                queryResult = queryContent(location.toString(), headers);
            } else {
                switch (statusCode) {
                    case HttpStatus.SC_OK:
                        queryResult = HttpResult.of(contentType, statusCode, HttpUtils.readContent(response));
                        break;

                    case HttpStatus.SC_NOT_MODIFIED:
                    case HttpStatus.SC_UNAUTHORIZED:
                        // Takes the registration link from the first of the two header names that
                        // is present, according to HttpUtils.getHeader.
                        String registerUrl = HttpUtils.getHeader(response, "X-OPDS-Register", "MnoCloud-Register");
                        throw new HttpUnauthorizedException(urlWithHttp, registerUrl);

                    default:
                        // A 4xx other than 401 still returns its body with the status, and is also
                        // sent to crash reporting with sanitized content.
                        if (statusCode >= HttpStatus.SC_BAD_REQUEST && statusCode < 500) {
                            queryResult = HttpResult.of(contentType, statusCode, HttpUtils.readContent(response));

                            ImmutableMap<String, String> crashKeys = ImmutableMap.<String, String>builder()
                                    .put("url", urlWithHttp)
                                    .put("statusCode", Integer.toString(statusCode))
                                    .put("contentType", ContextHelper.sanitize(queryResult.contentType))
                                    .put("content", ContextHelper.sanitize(queryResult.getContent())).build();

                            CrashReports.report(new Exception("HTTP client error: url: " + urlWithHttp + ", statusCode: " + statusCode), crashKeys);
                            break;
                        }
                        // Any other status, such as 201, 204 or 1xx, becomes an IOException, so
                        // queryContent counts it as a failed try.
                        throw new IOException("Ignored return code " + statusCode);
                }
            }

        } catch (HttpUnauthorizedException cloudExc) {
            Log.w("MnoHttpClient", "Unauthorized ! " + System.identityHashCode(this));
            // Each catch aborts the request so its connection is released, not left held in the
            // pool.
            httpget.abort();
            throw cloudExc;
        } catch (UnknownHostException unknownHostExc) {
            Log.w("MnoHttpClient", "abort[" + urlWithHttp + "]: UnknownHostException " + unknownHostExc.getMessage());
            httpget.abort();
            throw unknownHostExc;
        } catch (HttpServerInternalErrorException serverInternalErrorExc) {
            Log.w("MnoHttpClient", "abort[" + urlWithHttp + "]: HttpServerInternalErrorException " + serverInternalErrorExc.getMessage());
            httpget.abort();
            throw serverInternalErrorExc;
        } catch (IOException ioExc) {
            Log.w("MnoHttpClient", "abort[" + urlWithHttp + "]: IOException " + ioExc.getMessage(), ioExc);
            httpget.abort();
            throw ioExc;
        } catch (IllegalStateException illegalExc) {
            Log.w("MnoHttpClient", "IllegalStateException abort[" + urlWithHttp + "]: " + illegalExc.getMessage());
            httpget.abort();
        } catch (Exception exc) {
            Log.w("MnoHttpClient", "abort[" + urlWithHttp + "]: " + exc.getClass().getName() + ": " + exc.getMessage());
            httpget.abort();
            throw exc;
        } finally {
            HttpUtils.consume(entity);
        }

        return queryResult;
    }

    /**
     * Runs a request without the shared httpContext, after tagging the thread's traffic; post and
     * downloadToStream use this path.
     */
    public HttpResponse execute(HttpUriRequest httpGet) throws IOException {
        TrafficStats.setThreadStatsTag(TrafficTags.getTag());
        return httpClient.execute(httpGet);
    }

    /**
     * Returns the body text, or null when queryContent gives null or a zero-length result.
     */
    private synchronized String get(String url, Map<String, String> headers) {
        HttpResult queryResult = queryContent(url, headers);
        String message = "get, queryResult: " + queryResult;
        if (queryResult != null) {
            message = "get: " + url + ", queryResult.getContent(): " + queryResult.getContent() + ", length: " + queryResult.getLength();
        }

        return queryResult != null && queryResult.getLength() != 0 ? queryResult.getContent() : null;
    }

    /**
     * True for statuses from 300 to 399, as bounded by MathUtils.isBetween.
     */
    private static boolean isRedirectStatus(int statusCode) {
        return MathUtils.isBetween(statusCode, 300, 399);
    }

    /**
     * A non-HTML response is parsed as XML directly. An HTML page is searched for an Atom link;
     * that link is resolved against url and fetched, and its response is parsed instead. The DOM
     * records the URL it was actually loaded from, and an empty response gives a result with a
     * null DOM.
     */
    private synchronized DomResult queryDom(String url, final Map<String, String> headers) {
        final PerfTimer timer = new PerfTimer("MnoHttpClient", "queryDom");
        HttpResult queryResult = queryContent(url, headers);
        timer.log("queryContent: " + url);

        if (queryResult != null && queryResult.getLength() != 0) {
            if (queryResult.isHtml()) {
                // An HTML page: follow the Atom feed link it declares
                String htmlContent = queryResult.getContent();
                String opdsUrl = extractOpdsLink(htmlContent);
                timer.log("extractOpdsCatalogLink: " + opdsUrl);
                try {
                    URL oopdsUrl = new URL(new URL(url), opdsUrl);
                    opdsUrl = oopdsUrl.toExternalForm();
                } catch (MalformedURLException e) {
                    Log.w("MnoHttpClient", "MalformedURLException: " + e.getMessage(), e);
                }
                queryResult = queryContent(opdsUrl, headers);
                timer.log("queryContent(newUrl): " + opdsUrl);
                if (queryResult != null && queryResult.getLength() != 0) {
                    Document dom = HttpUtils.parseXml(queryResult.getContentStream());
                    if (dom != null) {
                        dom.setDocumentURI(opdsUrl);
                    }
                    timer.log("buildDom: " + dom);
                    return DomResult.of(queryResult, dom);
                } else {
                    return DomResult.of(queryResult, null);
                }
            } else {
                Document dom = HttpUtils.parseXml(queryResult.getContentStream());
                if (dom != null) {
                    dom.setDocumentURI(url);
                }
                timer.log("buildDom: " + dom);
                return DomResult.of(queryResult, dom);
            }
        } else {
            return DomResult.of(queryResult, null);
        }
    }

    /* Scans the HTML for <link> elements and returns the href of the first Atom feed link */
    private static String extractOpdsLink(String htmlContent) {
        // Each pass cuts out one <link ...> fragment and parses it alone as XML, then moves pos
        // past it so the next search starts after that fragment.
        int pos = 0;
        while (true) {
            int n = htmlContent.indexOf("<link", pos);
            if (n == -1) {
                // No further <link tag means no match, and an empty string is returned.
                return "";
            }
            pos = n;
            int end1 = htmlContent.indexOf("/>", pos);
            int end2 = htmlContent.indexOf("</link>", pos);
            // A <link with neither "/>" nor "</link>" after it ends the search, and this is logged
            // as an invalid page.
            if (end1 == -1 && end2 == -1) {
                break;
            }
            int end;
            // Picks whichever closing form comes first. For `<link a="1"/>` end is the index of
            // "/>" plus 2; when only "</link>" follows, end is its index plus 7, its length, so
            // the cut fragment includes the closing tag.
            if (end1 != -1 && (end2 == -1 || end2 >= end1)) {
                end = end1 + 2;
            } else {
                end = end2 + 7;
            }
            String xml = htmlContent.substring(pos, end);
            pos = end;
            InputStream is = new ByteArrayInputStream(xml.getBytes());
            Document dom = HttpUtils.parseXml(is);
            Node linkNode = XmlUtils.findElement(dom, "http://www.w3.org/2005/Atom", "link");
            if (linkNode != null) {
                String rel = XmlUtils.getAttribute(linkNode, "rel");
                // Only a rel of alternate or related whose type starts with application/atom+xml
                // counts; the type test is a prefix match, so parameters such as ";profile=..."
                // still match.
                boolean isRel = rel.equals("alternate") || rel.equals("related");
                if (isRel) {
                    String type = XmlUtils.getAttribute(linkNode, "type");
                    if (type.startsWith("application/atom+xml")) {
                        return XmlUtils.getAttribute(linkNode, "href");
                    }
                }
            }
        }

        Log.w("MnoHttpClient", "Invalid html file");
        return "";
    }

    /**
     * Shuts down the pooled connections and drops the client. Every later request or
     * addCredentials call dereferences the null field, so nothing may use the instance after this.
     */
    public final synchronized void shutdown2() {
        if (httpClient != null) {
            if (httpClient.getConnectionManager() != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        httpClient = null;
    }

    /**
     * Caught by downloadFile, which turns it into a failed result.
     */
    static class CancelException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        CancelException() {
            super("Cancel triggered");
        }
    }

    /**
     * Progress and cancellation come from CancelToken; downloadToStream reports status text
     * through onStatus and I/O failures through onFailure.
     */
    public interface ResponseListener extends CancelToken {

        void onFailure(String message, String errorCode, String exceptionMessage);

        void onComplete();

        void onStatus(String statusMessage);
    }

    /**
     * Credentials are scoped to the host and port taken from url, so they are used only for
     * requests to that exact host and port.
     */
    public final synchronized void addCredentials(String url, String login, String password) {
        DefaultHttpClient client = httpClient;
        Logger.debug("Add credentials for " + url + " => " + login);
        client.getCredentialsProvider().setCredentials(
                new AuthScope(HttpUtils.getHost(url), HttpUtils.getPort(url)),
                new UsernamePasswordCredentials(login, password));
    }

    /**
     * Downloads into path + ".temp" and replaces the target only on success, so a failed download
     * never overwrites an existing file. The finally block deletes the temp file, which has no
     * effect once the rename has moved it. path must have a parent directory, because
     * getParentFile() is dereferenced.
     */
    private synchronized DownloadResult downloadFile(String url, String path, ResponseListener respListener, Map<String, String> headers) {
        String message = "Creating: " + path;
        final File file = new File(path);
        file.getParentFile().mkdirs();

        final File tempFile = new File(path + ".temp");
        DownloadResult dlResult;
        try {
            final FileOutputStream output = new FileOutputStream(tempFile);
            // downloadToStream closes output in its own finally block, so the stream is not closed
            // here.
            dlResult = downloadToStream(url, output, respListener, headers);
            if (dlResult.success) {
                if (file.exists()) {
                    file.delete();
                }
                message = "    downloadFile, Rename file " + tempFile.getAbsolutePath() + " to " + file.getAbsolutePath();
                tempFile.renameTo(file);
            }
        } catch (final FileNotFoundException ex) {
            Log.e("MnoHttpClient", ex.getMessage() + "", ex);
            CrashReports.report(ex, Collections.<String, String>emptyMap());
            dlResult = DownloadResult.failed();
        } catch (final CancelException ex) {
            Log.e("MnoHttpClient", ex.getMessage() + "", ex);
            dlResult = DownloadResult.failed();
        } finally {
            FileUtils.deleteQuietly(tempFile);
        }

        return dlResult;
    }

    private synchronized String post(String url, Map<String, String> params, Map<String, String> headers) {
        return post(url, params, null, headers);
    }

    /**
     * The headers map is changed in place: Accept and Accept-Encoding are put into it before it is
     * copied onto the request, so it must be a mutable map.
     */
    private synchronized String post(String url, Map<String, String> params, String jsonRequest, Map<String, String> headers) {
        String result = null;
        String message = "Post url " + url;
        final HttpPost httppost = new HttpPost(url);
        headers.put("Accept", "*/*");
        headers.put("Accept-Encoding", "gzip,deflate");
        // Set headers
        for (Map.Entry<String, String> keyValue : headers.entrySet()) {
            httppost.addHeader(keyValue.getKey(), keyValue.getValue());
        }
        // Unlike doQueryContent, provider headers are added after the caller's headers here.
        if (applyHeaders)
            applyHeaders(url, httppost);

        HttpEntity responseEntity = null;
        InputStream responseStream = null;
        try {
            // Add params
            if (params != null) {
                final List<NameValuePair> formparams = new ArrayList<>();
                for (final Map.Entry<String, String> entry : params.entrySet()) {
                    message = "Post params " + entry.getKey() + "=" + entry.getValue();
                    formparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
                UrlEncodedFormEntity req = new UrlEncodedFormEntity(formparams, "UTF-8");
                message = "SEND - " + req;
                httppost.setEntity(req);
            }

            applyTimeout();
            HttpResponse response = execute(httppost);
            int status = response.getStatusLine().getStatusCode();
            responseEntity = response.getEntity();

            if (responseEntity != null) {
                // The body is read as text before the status is checked, so an error response's
                // body is still returned as the result.
                InputStream urlStream = responseStream = responseEntity.getContent();
                result = IOUtils.toString(urlStream);
                IOUtils.closeQuietly(urlStream);
            }
            HttpUtils.consume(responseEntity);
            if (status != HttpStatus.SC_OK &&
                    status != HttpStatus.SC_CREATED &&
                    status != HttpStatus.SC_ACCEPTED) {
                // A redirect is posted again with the same params to the Location resolved against
                // url, and that second call's result replaces this one.
                if (isRedirectStatus(status)) {
                    OpdsUrl requestUrl = OpdsUrl.parse(url);
                    String redirectedUrl = response.getFirstHeader("Location").getValue();
                    OpdsUrl location = requestUrl.newBuilder().resolve(redirectedUrl).build();
                    result = post(location.toString(), params, headers);
                } else if (status == HttpStatus.SC_UNAUTHORIZED) {
                    throw new HttpUnauthorizedException(url);
                }
            }
        } catch (final IOException ex) {
            // Transport failures are only logged, so the caller gets null.
            Log.i("MnoHttpClient", "HTTP POST[" + url + "] failed: " + ex.getMessage());
        } finally {
            HttpUtils.consume(responseEntity);
            IOUtils.closeQuietly(responseStream);
        }
        return result;
    }

    /**
     * Copies a GET response body into output and always closes output in finally, so the caller
     * cannot use the stream afterwards. Redirects recurse into this method with the same stream,
     * and statuses outside 200–207 return a status-only result without writing anything.
     */
    private synchronized DownloadResult downloadToStream(String url, OutputStream output,
                                                         ResponseListener respListener, Map<String, String> headers) {
        HttpEntity resultsEntity = null;
        DownloadResult dlResult = null;
        String message = "downloadFile, url = " + url;
        // A null listener is replaced, so every callback below can be made without a null check.
        if (respListener == null) {
            respListener = NO_OP_LISTENER;
        }
        HttpGet httpGet;
        httpGet = new HttpGet(url);
        // Set headers
        for (Map.Entry<String, String> keyValue : headers.entrySet()) {
            httpGet.addHeader(keyValue.getKey(), keyValue.getValue());
        }
        if (applyHeaders)
            applyHeaders(url, httpGet);

        try {
            applyTimeout();
            HttpResponse httpResponse = execute(httpGet);
            resultsEntity = httpResponse.getEntity();
            final int status = httpResponse.getStatusLine().getStatusCode();
            Map<String, String> resHeaders = HttpUtils.getHeaders(httpResponse);
            if (failOnUnauthorized && status == HttpStatus.SC_UNAUTHORIZED) {
                throw new HttpUnauthorizedException(url);
            } else if (isRedirectStatus(status)) {
                OpdsUrl requestUrl = OpdsUrl.parse(url);
                String redirectedUrl = httpResponse.getFirstHeader("Location").getValue();
                // An absolute Location is used as it is; a relative one is resolved against the
                // request URL.
                OpdsUrl location = OpdsUrl.parse(redirectedUrl);
                if (location.isRelative()) {
                    location = requestUrl.newBuilder().resolve(redirectedUrl).build();
                }
                message = "    REDIRECTED TO[" + status + "]: " + location;
                // A redirect to the same URL is not followed; the code falls through and copies
                // this response's own body.
                if (!StringUtils.equals(url, location.toString())) {
                    message = "    Trying to download from " + location;
                    dlResult = downloadToStream(location.toString(), output, respListener, headers);
                    // Headers from the redirecting response are merged in without overwriting the
                    // final response's headers, and only when the final result already has
                    // headers.
                    if (!dlResult.headers.isEmpty()) {
                        for (Map.Entry<String, String> srcEntry : resHeaders.entrySet()) {
                            if (!dlResult.headers.containsKey(srcEntry.getKey())) {
                                dlResult.headers.put(srcEntry.getKey(), srcEntry.getValue());
                            }
                        }
                    }
                    return dlResult;
                }
            } else if (!MathUtils.isBetween(status, 200, 207)) {
                dlResult = DownloadResult.ofStatus(status);
                return dlResult;
            }
            if (resultsEntity == null) {
                dlResult = DownloadResult.ofStatus(status);
            } else {
                final String file = OpdsUrl.parse(url).getFileName();
                // Adds a synthetic Filename header taken from the last path segment of the request
                // URL.
                resHeaders.put("Filename", file);
                final String actionControlInfos = HttpUtils.getDownloadName(httpResponse);
                // The listener is shown the name HttpUtils.getDownloadName gets from the response
                // when there is one, and the URL file name otherwise.
                if (actionControlInfos != null) {
                    respListener.onStatus(actionControlInfos);
                } else {
                    respListener.onStatus(file);
                }
                // The content length is passed for progress reporting; HttpEntity reports a
                // negative value when the length is unknown.
                HttpUtils.copy(resultsEntity.getContent(), output, respListener,
                        resultsEntity.getContentLength());
                dlResult = new DownloadResult(true, status, resHeaders);
            }
        } catch (final IOException ex) {
            Log.e("MnoHttpClient", "downloadFile-IOException[" + url + "]: "
                    + ex.getMessage(), ex);
            // The listener hears about the I/O failure before the failed result is returned.
            respListener.onFailure("Download failed", "URL: " + url, ex.getMessage());
            dlResult = DownloadResult.failed();
        } finally {
            HttpUtils.consume(resultsEntity);
            IOUtils.closeQuietly(output);
        }

        return dlResult;
    }

    /**
     * Sets how long a request waits for a pooled connection to 15 s; it writes to client-wide
     * params, so the change applies to every request.
     */
    private void applyTimeout() {
        HttpParams httpParams = httpClient.getParams();
        ConnManagerParams.setTimeout(httpParams, 15 * 1000);
    }

    /**
     * Delegates to the HeaderProvider chosen in create; callers check the applyHeaders flag before
     * calling this.
     */
    private void applyHeaders(String url, HttpRequestBase m) {
        headerProvider.addHeaders(url, m);
    }
}
