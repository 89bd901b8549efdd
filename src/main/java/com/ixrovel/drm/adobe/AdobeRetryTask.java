/*
 * Retry action for the Adobe error dialog: when run, it asks the application's DRM manager to
 * retry with the same activity and success callback.
 */
package com.ixrovel.drm.adobe;

import com.ixrovel.android.library.util.ActivityWrapper;

final class AdobeRetryTask implements Runnable {
  private final AdobeDrmProvider                 drm;
  private final ActivityWrapper                  activity;
  private final Runnable                         onSuccess;

  @Override
  public final void run() {
    AdobeDrmProvider drmProvider = this.drm;
    ActivityWrapper activityWrapper = this.activity;
    Runnable onSuccess = this.onSuccess;
    // The original onSuccess is passed along, so a later successful retry still completes the
    // first caller's flow.
    drmProvider.application.getDrmManager().retry(activityWrapper, onSuccess);
  }

  AdobeRetryTask(AdobeDrmProvider drm, ActivityWrapper activity, Runnable onSuccess) {
    this.drm = drm;
    this.activity = activity;
    this.onSuccess = onSuccess;
  }
}
