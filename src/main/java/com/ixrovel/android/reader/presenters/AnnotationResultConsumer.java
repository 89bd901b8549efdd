/*
 * Rx consumer that ignores the emitted value. On each emission it hands its captured annotation,
 * result reference and result set back to the owning AnnotationPresenter's processAnnotationTask.
 */
package com.ixrovel.android.reader.presenters;

import com.hw.cookie.ebookreader.model.Annotation;

import io.reactivex.functions.Consumer;

import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

final class AnnotationResultConsumer implements Consumer {

  private final AnnotationPresenter owner;

  private final Annotation annotation;

  private final AtomicReference resultRef;

  private final Set results;

  AnnotationResultConsumer(AnnotationPresenter owner, Annotation annotation,
                           AtomicReference resultRef, Set results) {
    this.owner = owner;
    this.annotation = annotation;
    this.resultRef = resultRef;
    this.results = results;
  }

  @Override
  public void accept(Object o) throws Exception {
    // The emitted object plays no part in the work; the emission only triggers the call with the
    // state captured at construction.
    owner.processAnnotationTask(annotation, resultRef, results);
  }
}
