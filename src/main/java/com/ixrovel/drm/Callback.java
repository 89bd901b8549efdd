/*
 * Single-method callback that hands one result of type T back to the caller.
 */
package com.ixrovel.drm;

public interface Callback<T> {
  void onResult(T result);
}
