/*
 * Pairs the text shown for a download with its source url.
 */
package com.hw.cookie.common.download;

/**
 * Something to download: a title to show and the url to fetch.
 */
public interface DownloadItem {

    String getTitle();

    String getUrl();
}
