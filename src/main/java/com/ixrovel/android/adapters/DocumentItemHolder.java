/*
 * Holds one document with its book infos and the views of its detail screen, and wires them to a
 * DocumentViewBinder. Callers first run mapViews to look the views up by id, then bindPresenter to
 * fill in the text, show or hide the metadata, sharing and action areas, and attach click
 * listeners. Those listeners call back into the holder. Opening and deleting go through abstract
 * hooks that subclasses fill in, and by default a finished delete closes the binder's activity.
 * Subclasses also decide whether the delete button and the actions bar are visible.
 */
package com.ixrovel.android.adapters;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.document.model.DocumentType;
import com.hw.cookie.document.service.DocumentCallback;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.services.DeleteRequest;
import com.ixrovel.android.library.services.DocumentDeleter;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.share.SharedItem;

import java.util.Collections;

import io.reactivex.functions.Consumer;

public abstract class DocumentItemHolder<T extends Document2, S extends SharedItem, P extends DocumentViewBinder<T>> {

  /** le document manipulable dans ce ViewHolder */
  public T document;

  public BookInfos bookInfos;

  protected boolean readOnly;
  public View itemView;
  public ArcProgress arcProgress;
  public TextView lastAccessView;
  public TextView cloudStatusView;
  public Button openButton;
  protected Button deleteButton;
  public TextView titleView;
  public TextView authorView;
  public TextView sharedWithView;
  public TextView tagsButton;
  /**
   * Package-visible so CollectionClickListener can pass it to the collection chooser.
   */
  TextView collectionsButton;
  private TextView cloudStatusButton;
  private TextView creationDateView;
  /**
   * Handed to the collection chooser, which uses it to add the document to the chosen collection.
   */
  final DocumentCallback<T> documentService;
  private View actionsLayout;

  /**
   * No views are looked up here; mapViews must run before bindPresenter, which uses them.
   */
  public DocumentItemHolder(T document, BookInfos bookInfos, DocumentCallback<T> documentService, boolean readOnly) {
    this.document = document;
    this.bookInfos = bookInfos;
    this.documentService = documentService;
    this.readOnly = readOnly;
  }

  /**
   * findViewById returns null when the layout has no view with that id, so such a layout leaves
   * the matching field null.
   */
  public void mapViews(View itemView) {
    this.itemView = itemView;

    openButton = (Button) itemView.findViewById(R.id.bookinfos_open_book);
    titleView = (TextView) itemView.findViewById(R.id.book_title_view);
    authorView = (TextView) itemView.findViewById(R.id.book_author);
    arcProgress = (ArcProgress) itemView.findViewById(R.id.arc_progress);
    tagsButton = (TextView) itemView.findViewById(R.id.tags_icon_btn);
    collectionsButton = (TextView) itemView.findViewById(R.id.collections_icon_btn);
    sharedWithView = (TextView) itemView.findViewById(R.id.shared_with);
    creationDateView = (TextView) itemView.findViewById(R.id.date_creation);
    lastAccessView = (TextView) itemView.findViewById(R.id.date_lastaccess);
    cloudStatusView = (TextView) itemView.findViewById(R.id.cloud_status);
    cloudStatusButton = (TextView) itemView.findViewById(R.id.cloud_status_btn);
    deleteButton = (Button) itemView.findViewById(R.id.delete_document);

    actionsLayout = itemView.findViewById(R.id.global_actions_buttons);

    // Tagging these views with the holder lets code that only has the view get back to its holder.
    if (tagsButton != null) {
      tagsButton.setTag(this);
    }
    if (collectionsButton != null) {
      collectionsButton.setTag(this);
    }
    if (sharedWithView != null) {
      sharedWithView.setTag(this);
    }
    if (cloudStatusView != null) {
      cloudStatusView.setTag(this);
    }
  }

  public void bindPresenter(final P viewBinder) {
    if (creationDateView != null) {
      viewBinder.bindCreationDate(document, creationDateView);
    }

    // Tags and collections appear only for books that the binder allows to be edited; otherwise
    // both buttons are gone.
    final boolean showMeta = viewBinder.canEdit() && document.getDocumentType() == DocumentType.BOOK;
    if (showMeta) {
      viewBinder.bindTags(document, tagsButton, true);
      viewBinder.bindCollections(document, collectionsButton, true);
    } else {
      ViewUtils.setGone(tagsButton);
      ViewUtils.setGone(collectionsButton);
    }

    // The sharing view is shown even when there are no shares only if the document is a book.
    boolean shareEnabled = document.getDocumentType() == DocumentType.BOOK;
    viewBinder.fillSharings(document, sharedWithView, shareEnabled);

    if (cloudStatusView != null) {
      viewBinder.bindStatus(document, cloudStatusView, false);
    }

    viewBinder.bindTitle(titleView, bookInfos);
    viewBinder.bindAuthor(authorView, bookInfos);

    // Each listener keeps this holder and binder, so a click acts on whatever document the holder
    // has at that moment.
    openButton.setOnClickListener(new OpenClickListener(this, viewBinder));
    deleteButton.setOnClickListener(new DeleteClickListener(this, viewBinder));
    tagsButton.setOnClickListener(new TagClickListener(this, viewBinder));
    collectionsButton.setOnClickListener(new CollectionClickListener(this, viewBinder));

    // The cloud status button is hidden here and given a listener that ignores clicks.
    ViewUtils.setGone(cloudStatusButton);
    ViewUtils.setOnClickListener(cloudStatusButton, NoOpClickListener.INSTANCE);

    ViewUtils.setVisibleOrGone(deleteButton, isDeleteVisible());

    boolean actionVisible = isActionsVisible();
    ViewUtils.setVisibleOrGone(actionsLayout, actionVisible);
    // With the actions bar gone, its CoordinatorLayout behavior is removed so the hidden bar no
    // longer takes part in coordinated layout.
    if (!actionVisible) {
      ((CoordinatorLayout.LayoutParams) actionsLayout.getLayoutParams()).setBehavior(null);
    }
  }

  /**
   * Default reaction to a finished delete closes the screen; subclasses may override it to stay
   * open.
   */
  protected void onDeleted(P viewBinder, DeleteRequest<T> d) {
    viewBinder.activity.finish();
  }

  final void deleteDocument(final P viewBinder) {
    // The completion callback does nothing; only the delete listener acts, passing the request to
    // onDeleted. Only this one document is deleted, wrapped in a single-element set.
    DocumentDeleter<T> documentDeleter = createDeleteTask(viewBinder, new NoOpRunnable(this), d -> onDeleted(viewBinder, d));
    documentDeleter.delete(Collections.singleton(document));
  }

  final void openDocument(P viewBinder) {
    startOpen(viewBinder);
  }

  protected abstract DocumentDeleter<T> createDeleteTask(P viewBinder, Runnable onComplete, Consumer<DeleteRequest<T>> onDeleteListener);

  protected abstract void startOpen(P documentViewBinder);

  /**
   * bindPresenter reads this and the next hook once per call to show or hide the actions bar and
   * the delete button.
   */
  protected abstract boolean isActionsVisible();

  protected abstract boolean isDeleteVisible();
}
