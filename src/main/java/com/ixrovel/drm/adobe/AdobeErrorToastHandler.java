/*
 * Reports the outcome of an Adobe DRM operation given as a DRMErrorType. It dismisses the progress
 * dialog, then shows a short toast for any error or runs the success callback for NONE. Unlike
 * AdobeErrorHandler, it offers no retry and saves no login.
 */
package com.ixrovel.drm.adobe;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.hw.cookie.ebookreader.engine.adobe.DRMErrorType;
import com.ixrovel.android.library.services.readerengines.DrmErrorMessages;
import com.ixrovel.util.RunnableUtils;
import com.ixrovel.utils.ContextStringResolver;

import io.reactivex.functions.Consumer;
import timber.log.Timber;

final class AdobeErrorToastHandler implements Consumer {
  private final AdobeDrmProvider                 drm;
  private final ProgressDialog                   progressDialog;
  private final Context                          context;
  private final Runnable                         onSuccess;

  @Override
  public final void accept(Object obj) {
    ProgressDialog progressDialog = this.progressDialog;
    Context context = this.context;
    Runnable onSuccess = this.onSuccess;
    DRMErrorType error = (DRMErrorType) obj;
    Timber.d("DRMErrorType: " + error);
    progressDialog.dismiss();
    // The toast text is resolved from the context through DrmErrorMessages, so each error type
    // gets its own message, and onSuccess is not run on error.
    if (error != DRMErrorType.NONE) {
      Toast.makeText(
              context, DrmErrorMessages.getDrmErrorText(new ContextStringResolver(context), error),
              Toast.LENGTH_SHORT)
          .show();
    } else {
      RunnableUtils.run(onSuccess);
    }
  }

  AdobeErrorToastHandler(
      AdobeDrmProvider drm,
      ProgressDialog progressDialog,
      Context context,
      Runnable onSuccess) {
    this.drm = drm;
    this.progressDialog = progressDialog;
    this.context = context;
    this.onSuccess = onSuccess;
  }
}
