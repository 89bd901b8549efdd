/*
 * Holds the state that one provider's VendorConfigLoader and VendorConfigConsumer share: the
 * manager, the provider, the completion callback and the pending counter.
 */
package com.ixrovel.drm;

import java.util.concurrent.atomic.AtomicInteger;

final class VendorLoadContext {
  final DrmManager adapter;
  /**
   * onComplete runs only when this reaches zero, so it should start at the number of consumers.
   */
  final AtomicInteger pendingCount;
  final DrmProvider provider;
  final Runnable onComplete;

  VendorLoadContext(
      DrmManager adapter, AtomicInteger pendingCount, DrmProvider provider, Runnable onComplete) {
    this.adapter = adapter;
    this.pendingCount = pendingCount;
    this.provider = provider;
    this.onComplete = onComplete;
  }
}
