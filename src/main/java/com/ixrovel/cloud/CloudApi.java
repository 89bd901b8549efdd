/*
 * Wraps each cloud call for one account: it signs the URL with the account uuid and an encoded
 * token, then sends it with the service's shared HTTP client. Signing calls
 * CloudService.authenticate each time, so an expired session is renewed on the way. A JSON array
 * gathers batch entries until commit posts them and starts a new one.
 */
package com.ixrovel.cloud;

import com.ixrovel.cloud.exceptions.CloudApiException;
import com.ixrovel.cloud.model.AccountInfo;
import com.ixrovel.json.JSONException;
import com.ixrovel.json.JsonArray;
import com.ixrovel.json.JsonObject;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import com.ixrovel.util.network.MnoHttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * The calls of one account to the cloud: each URL (built by SyncUrls) gets the account's uuid and
 * session token (asked from the cloud when missing or expired) and is sent over the app's HTTP
 * client. Entries added for a batch are sent together by {@link #commit(String)}. No answer is kept:
 * each call reads the cloud as it is then (CloudShareService keeps one CloudApi per account).
 */
public final class CloudApi {
    public final MnoHttpClient httpClient;
    public final int accountUuid;
    private final CloudService cloudService;
    /**
     * Replaced, never emptied in place, by commit, clear, release and close; entries are not sent
     * until commit.
     */
    private JsonArray batch = new JsonArray();

    public CloudApi(int accountUuid, CloudService cloudService) {
        this.accountUuid = accountUuid;
        this.cloudService = cloudService;
        this.httpClient = cloudService.httpClient;
    }

    /**
     * @return the URL signed with the account and its token
     * @throws CloudApiException when no session can be opened
     */
    public String generateUrl(String url) {
        // May go to the network when there is no valid session; a refusal or no answer comes back
        // as null.
        AccountInfo session = cloudService.authenticate(accountUuid);
        if (session == null) {
            throw new CloudApiException("no cloud session for account " + accountUuid, (Throwable) null);
        }
        // Example: "…/shares?max=5" gets "&accountUuid=42&token=…", while "…/shares" gets
        // "?accountUuid=42&token=…".
        String sep = url.contains("?") ? "&" : "?";
        return url + sep + "accountUuid=" + session.accountUuid + "&token=" + encode(session.token);
    }

    private static String encode(String value) {
        try {
            // UTF-8 is a charset every Java runtime must support, so the catch is not expected to
            // run.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * GETs the URL: the cloud's answer now.
     *
     * @return the answer, null when there is none
     */
    public String get(String url) {
        // Same as fetch; both throw CloudApiException when no session can be opened.
        return fetch(url);
    }

    /**
     * GETs the URL.
     */
    public String fetch(String url) {
        return httpClient.newRequest(generateUrl(url)).fetchContent();
    }

    /**
     * POSTs the form parameters to the URL.
     */
    public String post(String url, Map<String, String> parameters) {
        return httpClient.newRequest(generateUrl(url)).withParams(parameters).post();
    }

    /**
     * Adds an entry to the batch sent by the next commit.
     */
    public void add(JsonObject entry) {
        batch.put(entry);
    }

    /**
     * Sends the batch ({"entries": [...]}) to the URL and empties it.
     *
     * @return the answer, null when there is none
     */
    public String commit(String url) {
        // The body is one form field, "content", holding {"entries": [...]} as text.
        Map<String, String> params = new HashMap<>();
        try {
            params.put("content", new JsonObject().put("entries", batch).toString());
        } catch (JSONException e) {
            throw new CloudApiException("batch", e);
        }
        // The batch is swapped out before the POST, so entries added from here on belong to the
        // next commit, and a failed POST does not restore these.
        batch = new JsonArray();
        return post(url, params);
    }

    /** Drops any unsent batch. */
    public void clear() {
        // Drops the pending entries without sending; the session in CloudService is not touched.
        batch = new JsonArray();
    }

    /** The same as {@link #clear()}. */
    public void release() {
        clear();
    }

    public void close() {
        release();
    }
}
