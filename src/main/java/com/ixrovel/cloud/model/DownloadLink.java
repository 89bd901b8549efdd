/*
 * Parses a storage answer into an immutable link and decides whether the file behind it may be
 * downloaded. parse never throws and never returns null: a null or malformed response gives a link
 * with no url and status NONE, which isDownloadable rejects.
 */
package com.ixrovel.cloud.model;

import com.hw.cookie.synchro.model.CloudFileStatus;
import com.ixrovel.json.JSONException;
import com.ixrovel.json.JsonObject;

/**
 * Where a stored cloud file can be downloaded: {"url", "status", "checksum"} as the storage
 * downloadUrl call answers. A missing or unreadable answer gives a link with no url and status
 * NONE.
 */
public final class DownloadLink {
    public final String url;
    public final CloudFileStatus status;
    public final String checksum;

    public DownloadLink(String url, CloudFileStatus status, String checksum) {
        this.url = url;
        this.status = status;
        this.checksum = checksum;
    }

    public static DownloadLink parse(String response) {
        if (response != null) {
            try {
                JsonObject json = new JsonObject(response);
                return new DownloadLink(json.optString("url", null),
                        CloudFileStatus.from(json.optInt("status", CloudFileStatus.NONE.id)), json.optString("checksum", null));
            } catch (JSONException e) {
                // unreadable: no link
            }
        }
        return new DownloadLink(null, CloudFileStatus.NONE, null);
    }

    /**
     * @return true when there is a url and, if both are known, the file's checksum is the one
     * expected
     */
    public boolean isValid(String expectedChecksum) {
        // A checksum mismatch rejects the link only when both checksums are known; for example an
        // expected checksum with a null stored checksum still passes if the url is non-empty.
        return url != null && !url.isEmpty()
                && (expectedChecksum == null || checksum == null || expectedChecksum.equals(checksum));
    }

    /**
     * @return true when the file can be fetched for a book of the given md5 (null: any)
     */
    public boolean isDownloadable(String md5) {
        return status != CloudFileStatus.NONE && isValid(md5);
    }

    @Override
    public String toString() {
        return "DownloadLink[" + url + ", " + status + "]";
    }
}
