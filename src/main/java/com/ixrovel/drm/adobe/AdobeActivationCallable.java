/*
 * Defers an Adobe DRM activation with a path, user id and secret until call runs, then returns the
 * result wrapped in a single-item Observable.
 */
package com.ixrovel.drm.adobe;

import com.hw.cookie.ebookreader.engine.adobe.AdobeDRM;

import io.reactivex.Observable;

import java.util.concurrent.Callable;

final class AdobeActivationCallable implements Callable {
  private final String                           path;
  private final String                           secret;
  private final String                           userId;

  @Override
  public final Object call() {
    // Arguments reach AdobeDRM.activate in the order path, userId, secret, the same order as the
    // constructor takes them.
    return Observable.just(AdobeDRM.activate(this.path, this.userId, this.secret));
  }

  AdobeActivationCallable(String path, String userId, String secret) {
    this.path = path;
    this.userId = userId;
    this.secret = secret;
  }
}
