/*
 * Resolves the search description for an OPDS acquisition link and wraps it in an Observable. A
 * plain URL becomes a one-link Atom feed, while a feed URL is downloaded and parsed right away,
 * inside search. progressDialog is shared state: the loading runnable sets it and the success and
 * error handlers dismiss it.
 */
package com.ixrovel.android.opds.activities;

import android.app.Dialog;
import android.util.Log;

import com.ixrovel.opds.model.Acquisition;
import com.ixrovel.opds.model.OpdsFeed;
import com.ixrovel.opds.model.OpdsFeedLink;
import com.ixrovel.opds.model.OpdsFeedParser;
import com.ixrovel.util.RxUtils;
import com.ixrovel.util.network.MnoHttpClient;

import io.reactivex.Observable;

import org.w3c.dom.Document;

final class OpdsSearchTask {

  final Acquisition entry;
  final String query;
  Dialog progressDialog;

  public OpdsSearchTask(Acquisition entry, String query) {
    this.entry = entry;
    this.query = query;
  }

  Observable<OpdsFeed> search(final OpdsViewerActivity activity) {
    // Stays null when there is no entry or the download returns no document.
    OpdsFeed searchFeed = null;
    if (entry != null) {
      String url = entry.href;

      if (!OpdsFeed.isFeedUrl(url)) {
        // Not a feed: use the URL itself as an Atom search link
        searchFeed = new OpdsFeed();
        OpdsFeedLink link = new OpdsFeedLink();
        link.href = url;
        link.type = "application/atom+xml";
        searchFeed.addLink(link);
      } else {
        // Get search feed
        try {
          Document api = activity.fetchDocument(url);
          if (api != null) {
            searchFeed = OpdsFeedParser.AtomFeedParser.parse(api.getFirstChild());
          }
        } catch (MnoHttpClient.HttpUnauthorizedException e) {
          Log.w("OpdsSearchMnoAsyncTask", "Authentication required");
          return Observable.error(e);
        }
      }
    }
    return RxUtils.of(searchFeed);
  }
}
