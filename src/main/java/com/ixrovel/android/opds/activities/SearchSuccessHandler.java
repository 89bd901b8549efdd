/*
 * Success consumer for the search Observable: it closes the progress dialog, keeps only the search
 * links of the resolved feed, and runs the query through the best one.
 */
package com.ixrovel.android.opds.activities;

import com.ixrovel.android.utils.ActivityUtils;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.opds.model.OpdsFeed;
import com.ixrovel.opds.model.OpdsFeedLink;
import com.ixrovel.opds.model.OpdsLinkOrdering;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class SearchSuccessHandler implements Consumer {

  private final OpdsSearchTask task;
  private final OpdsViewerActivity activity;

  @Override
  public void accept(Object feed) {
    DialogUtils.dismiss(activity, task.progressDialog);
    OpdsFeed searchFeed = (OpdsFeed) feed;

    List<OpdsFeedLink> searchLinks = new ArrayList<OpdsFeedLink>();
    for (OpdsFeedLink link : searchFeed.links) {
      if (link.isSearch()) {
        searchLinks.add(link);
      }
    }
    // The comparator ranks the links, so for two search links A and B, whichever it puts first is
    // used and the other is ignored.
    Collections.sort(searchLinks, OpdsLinkOrdering.comparator);
    if (searchLinks.size() == 0) {
      activity.showToast(R.string.opds_search_impossible);
      return;
    }

    OpdsFeedLink searchLink = searchLinks.get(0);

    String searchUrl = searchLink.buildUrl(task.query);
    // Local links load inside this viewer; other links go to ActivityUtils.openUrl.
    if (searchLink.isLocal()) {
      activity.loadUrl(searchUrl);
    } else {
      ActivityUtils.openUrl(searchUrl, activity);
    }

  }

  SearchSuccessHandler(OpdsSearchTask task, OpdsViewerActivity activity) {
    this.task = task;
    this.activity = activity;
  }

}
