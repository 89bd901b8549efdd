/*
 * Handles the DRM error type produced by an Adobe activation. It logs the type and dismisses the
 * progress dialog. On success it saves the login and runs the success callback; otherwise it shows
 * an error dialog whose retry action is an AdobeRetryTask.
 */
package com.ixrovel.drm.adobe;

import android.app.Dialog;

import com.hw.cookie.ebookreader.engine.adobe.DRMErrorType;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.android.utils.DrmErrorDialogs;
import com.ixrovel.util.RunnableUtils;

import io.reactivex.functions.Consumer;
import timber.log.Timber;

final class AdobeErrorHandler implements Consumer {
  private final AdobeDrmProvider                 drm;
  private final ActivityWrapper                  activity;
  private final Dialog                           progressDialog;
  private final String                           profileName;
  private final String                           activationId;
  private final Runnable                         onSuccess;

  @Override
  public final void accept(Object obj) {
    AdobeDrmProvider drmProvider = this.drm;
    ActivityWrapper activityWrapper = this.activity;
    Dialog dialog = this.progressDialog;
    // Field names are crossed relative to the constructor's parameters, but the values still pass
    // through in order: the third constructor argument reaches saveAdobeLogin first and the fourth
    // second.
    String activationToken = this.profileName;
    String profileName = this.activationId;
    Runnable onSuccess = this.onSuccess;
    DRMErrorType error = (DRMErrorType) obj;
    Timber.d("DRM Error type : " + error.name());
    // Dismissed before either branch, so the dialog never outlives the result.
    DialogUtils.dismiss(activityWrapper, dialog);
    // Only NONE counts as success; every other type goes to the error dialog.
    if (error == DRMErrorType.NONE) {
      BookariApplication.getInstance().saveAdobeLogin(activationToken, profileName, error);
      BookariApplication.getInstance();
      RunnableUtils.run(onSuccess);
      return;
    }
    // The retry task receives the same activity and onSuccess, so a successful retry can still
    // finish the original flow.
    DrmErrorDialogs.showDrmError(
        activityWrapper,
        drmProvider.application,
        error,
        new AdobeRetryTask(drmProvider, activityWrapper, onSuccess));
  }

  AdobeErrorHandler(
      AdobeDrmProvider drm,
      ActivityWrapper activity,
      Dialog progressDialog,
      String activationToken,
      String profileName,
      Runnable onSuccess) {
    this.drm = drm;
    this.activity = activity;
    this.progressDialog = progressDialog;
    this.profileName = activationToken;
    this.activationId = profileName;
    this.onSuccess = onSuccess;
  }
}
