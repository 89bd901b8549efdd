/*
 * An Rx consumer for the annotations list. When run, it pushes the captured results into the list
 * adapter unless the AnnotationDeleter in the shared reference reports a change. It then recolours
 * the page numbers.
 */
package com.ixrovel.android.reader.views;

import com.ixrovel.android.library.services.AnnotationDeleter;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.functions.Consumer;

final class SearchResultsConsumer implements Consumer {
  private final ReaderAnnotationsPanel.AnnotationsListHandler panel;
  private final AtomicReference reference;
  private final Collection results;

  @Override
  public final void accept(Object obj) {
    // The accepted value is ignored; everything comes from the captured handler, reference and
    // results.
    ReaderAnnotationsPanel.AnnotationsListHandler outerPanel = panel;
    AtomicReference referenceRef = reference;
    Collection resultsRef = results;

    // The reference must hold an AnnotationDeleter by now; null or another type makes this line
    // throw.
    if (!((AnnotationDeleter) referenceRef.get()).changed) {
      outerPanel.outer.listAdapter.update(resultsRef);
    }

    // Runs whether or not the list was updated: the page-number overlay is recoloured.
    outerPanel.outer.readerView.applyPageNumberColors();
  }

  SearchResultsConsumer(ReaderAnnotationsPanel.AnnotationsListHandler outerPanel, AtomicReference atomicReference, Collection collection) {
    this.panel = outerPanel;
    this.reference = atomicReference;
    this.results = collection;
  }
}
