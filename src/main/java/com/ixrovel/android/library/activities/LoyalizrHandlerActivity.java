/*
 * Shows a full-screen loading layout with the screen kept on, then, once the application is
 * initialized, handles a Firebase dynamic link. A non-null link is resolved on the io scheduler
 * behind a bottom progress dialog, and its mapped result goes to consumers on the computation
 * scheduler. Missing link data is reported as a crash along with the intent's debug string.
 */
package com.ixrovel.android.library.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.common.collect.ImmutableMap;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.hw.cookie.common.util.ContextHelper;
import com.ixrovel.android.LocalBookManager;
import com.ixrovel.android.appinvite.LoyalizrLinkCompleteAction;
import com.ixrovel.android.appinvite.LoyalizrLinkConsumer;
import com.ixrovel.android.appinvite.LoyalizrLinkErrorConsumer;
import com.ixrovel.android.appinvite.LoyalizrLinkHandler;
import com.ixrovel.android.appinvite.LoyalizrLinkMapper;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.util.CrashReports;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

public class LoyalizrHandlerActivity extends MnoActivity
    implements GoogleApiClient.OnConnectionFailedListener {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(R.layout.loyalizr_layout);

    LocalBookManager.isBookEnabled();
    ViewUtils.setBackground(findViewById(R.id.background), R.drawable.background_single_book);

    // Link handling waits for application initialization through DynamicLinkTask.
    runAfterApplicationInitialized(new DynamicLinkTask(this));
  }

  @Override
  public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
  }

  @Override public final String getPageName() { return "LoyalizrHandlerActivity"; }

  final void handleDynamicLink(Intent intent, PendingDynamicLinkData dynamicLinkData) {
    if (dynamicLinkData != null) {
      final String loyalizrLink = dynamicLinkData.getLink().toString();
      final LoyalizrLinkHandler linkHandler = new LoyalizrLinkHandler(application, this);
      // The dialog is stored on the handler so the consumers sharing linkHandler can reach it; it
      // is indeterminate and built from the handler's activity.
      linkHandler.progressDialog = DialogUtils.createBuilder(linkHandler.activity)
          .content(R.string.loading).progress(true, 0).progressIndeterminateStyle(false).build();
      // Touching outside does not dismiss it, so it stays up until the link is handled.
      linkHandler.progressDialog.setCanceledOnTouchOutside(false);
      // Gravity is set only when the dialog has a window.
      if (linkHandler.progressDialog.getWindow() != null) {
        linkHandler.progressDialog.getWindow().setGravity(Gravity.BOTTOM);
      }
      DialogUtils.showDialog(linkHandler.activity, linkHandler.progressDialog, false);
      // The link is resolved in the background
      Observable.defer((Callable) () -> linkHandler.resolveLink(loyalizrLink))
          .flatMap(new LoyalizrLinkMapper(linkHandler))
          .subscribeOn(Schedulers.io())
          .observeOn(Schedulers.computation())
          .subscribe(new LoyalizrLinkConsumer(linkHandler), new LoyalizrLinkErrorConsumer(linkHandler),
              new LoyalizrLinkCompleteAction(linkHandler));
    } else {
      // Without link data there is nothing to resolve, so the intent is attached to the report for
      // diagnosis.
      CrashReports.report(new Exception("DynamicLink: data is null"),
          ImmutableMap.of("intent", ContextHelper.toDebugString(intent)));
    }
  }
}
