/*
 * Specializes the annotation presenter so that asking for a note screen hands the annotation to a
 * consumer supplied by the caller instead. The constructor passes the activity, document service,
 * share status and status updater straight to the parent.
 */
package com.ixrovel.android.adapters;

import com.hw.cookie.document.service.DocumentService;
import com.hw.cookie.ebookreader.model.Annotation;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.util.SynchroStatusUpdater;
import com.ixrovel.cloud.share.ShareStatus;
import com.ixrovel.util.Consumers;

import io.reactivex.functions.Consumer;

public final class AnnotationActionAdapter extends AnnotationPresenter {
  private final Consumer<Annotation> consumer;

  public AnnotationActionAdapter(final MnoActivity context, DocumentService<Annotation> documentService,
                                 ShareStatus sharingManager, SynchroStatusUpdater<Annotation> statusUpdater,
                                 Consumer<Annotation> consumer) {
    super(context, documentService, sharingManager, statusUpdater);
    this.consumer = consumer;
  }

  @Override
  protected final void startNoteActivity(Annotation a) {
    // Goes through Consumers.acceptSafely because RxJava's Consumer.accept is declared to throw
    // Exception, and this method declares no throws clause to let that through.
    Consumers.acceptSafely(consumer, a);
  }
}
