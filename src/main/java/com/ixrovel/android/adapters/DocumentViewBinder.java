/*
 * Renders a document's title, author, dates, tags, collections, sharing list and synchronisation
 * status into text views, and opens the dialogs that edit tags and collections. Services come from
 * the constructor and from the activity's library component, while subclasses supply the edit
 * permission and the book infos that sharing uses. The metadata buttons follow one rule in
 * applyMetadataText: they show the value when there is one, show the action label when only
 * showing is requested, and are hidden otherwise. Changes made through the collection dialog are
 * saved through the document service after the button is redrawn.
 */
package com.ixrovel.android.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.Html;
import android.widget.TextView;

import com.hw.cookie.common.functions.FormatSupplier;
import com.hw.cookie.document.metadata.CollectionMetadata;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.document.service.DocumentCallback;
import com.hw.cookie.document.service.DocumentService;
import com.hw.cookie.document.service.MetadataManager;
import com.hw.cookie.ebookreader.manager.LibraryManager;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.synchro.model.SynchroState;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.util.SynchroStatusUpdater;
import com.ixrovel.android.library.view.CollectionDialog;
import com.ixrovel.android.library.view.TagEditDialog;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.share.CloudShareService;
import com.ixrovel.cloud.share.ShareStatus;
import com.ixrovel.util.CrashReports;
import com.ixrovel.util.StringResolver;
import com.ixrovel.util.StringUtils;
import com.ixrovel.utils.AndroidStringResolver;
import com.ixrovel.utils.DateFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public abstract class DocumentViewBinder<T extends Document2> {

  public boolean selectable;

  protected final StringResolver textFormatter;
  protected final DocumentService<T> documentService;
  protected final CloudShareService cloudShare;
  protected final LibraryManager bookStore;
  protected final ShareStatus sharingManager;
  protected final SynchroStatusUpdater<T> statusUpdater;
  protected final MnoActivity activity;

  public DocumentViewBinder(MnoActivity context, DocumentService<T> documentService, ShareStatus sharingManager,
                            SynchroStatusUpdater<T> statusUpdater) {
    this.textFormatter = new AndroidStringResolver(context);

    this.documentService = documentService;
    this.cloudShare = context.getLibraryComponent().getCloudShareService();
    this.bookStore = context.getLibraryComponent().getLibraryManager();
    this.sharingManager = sharingManager;
    this.statusUpdater = statusUpdater;
    this.activity = context;
  }

  /**
   * Final wrapper, so callers such as DocumentItemHolder have one entry point while subclasses
   * decide in isEditAllowed.
   */
  protected final boolean canEdit() {
    return isEditAllowed();
  }

  protected abstract boolean isEditAllowed();

  public final void bindTags(T document, TextView tagsButton, boolean showMeta) {
    if (tagsButton != null) {
      // With showMeta true the button always shows, either the tag text or, when there are no
      // tags, the tag action label.
      applyMetadataText(tagsButton, showMeta, document.getMetadataValue(TypeMetadata.TAG), R.string.tag_action_label);
    }
  }

  /**
   * Sets the text only when the view exists; despite its name it never hides the view.
   */
  protected static void setTextOrHide(TextView textView, String textToSet) {
    if (textView != null) {
      textView.setText(textToSet);
    }
  }

  public final void bindCollections(T document, TextView tagsButton, boolean showMeta) {
    if (tagsButton != null) {
      applyMetadataText(tagsButton, showMeta, document.getMetadataValue(TypeMetadata.COLLECTION), R.string.arrange_label);
    }
  }

  @NonNull
  protected final SynchroState getSynchroState(T document) {
    return documentService.getSynchroState(document);
  }

  /**
   * Wraps a state that is already known in a fixed supplier, unlike bindStatus, which asks the
   * service each time get is called.
   */
  protected final void bindSynchroState(T document, SynchroState synchroState, TextView textView) {
    statusUpdater.update(new SynchroStateSupplier2(synchroState), document, textView, false);
  }

  /**
   * The dialog gets only this one document. An added collection is applied through the callback
   * model, and any change to the lists redraws the button and saves the document.
   */
  public final void chooseCollection(final T document, final DocumentCallback<T> model, final TextView collBtn) {
    CollectionDialog.show(activity, model, Collections.singleton(document), new CollectionDialog.Listener() {
      @Override
      public void onCollectionAdded(CollectionMetadata collection) {
        model.addToCollection(collection, document);
      }

      @Override
      public void onCollectionPopupCancel() {
      }

      @Override
      public void onCollectionsChanged(List<CollectionMetadata> list, List<CollectionMetadata> otherList) {
        if (collBtn != null) {
          bindMetadata(document, collBtn, true, document.getMetadataValue(TypeMetadata.COLLECTION),
              R.string.arrange_label);
        }
      }
    });
  }

  /**
   * Redraws a metadata button and then saves the document through the document service, so each
   * redraw made here also saves.
   */
  void bindMetadata(T document, TextView textView, boolean showMeta, String metaText, @StringRes int labelId) {
    applyMetadataText(textView, showMeta, metaText, labelId);
    documentService.update(document);
  }

  private static void applyMetadataText(TextView metaBtn, boolean showMeta, String metaText, @StringRes int labelId) {
    // Worked cases: empty text with showMeta false hides the button, empty text with showMeta true
    // shows the label, and the text "Travel" shows "Travel" whatever showMeta is.
    boolean hasMeta = !StringUtils.isEmpty(metaText);
    boolean visible = showMeta || hasMeta;
    ViewUtils.setVisibleOrGone(metaBtn, visible);
    if (visible) {
      if (hasMeta) {
        metaBtn.setText(metaText);
      } else {
        metaBtn.setText(labelId);
      }
    }
  }

  public final void bindSharings(T document, TextView sharingView) {
    fillSharings(document, sharingView, false);
  }

  /**
   * The view is first shown only when sharing is enabled. After that it stays visible if
   * showEvenIfEmpty is set or the book has shares. A document without book infos, or whose book is
   * not shareable, counts as having no shares.
   */
  public final void fillSharings(T document, TextView sharingView, boolean showEvenIfEmpty) {
    boolean isShareDoc = sharingManager.isShareEnabled();
    ViewUtils.setVisibleOrGone(sharingView, isShareDoc);
    BookInfos bookInfos = getBookInfos(document);
    if (sharingView != null && isShareDoc) {
      CloudShareService shareService = cloudShare;
      List sharedWith;
      if (bookInfos == null) {
        sharedWith = new ArrayList<>();
      } else if (!bookInfos.isShareable()) {
        sharedWith = new ArrayList<>();
      } else {
        // sharings are cached per book and loaded on first access
        sharedWith = shareService.getBookShares(bookInfos);
      }
      // Example: with sharing on, no shares and showEvenIfEmpty false, the view is hidden; with
      // showEvenIfEmpty true it shows the share label.
      ViewUtils.setVisibleOrGone(sharingView, showEvenIfEmpty || !sharedWith.isEmpty());
      if (!sharedWith.isEmpty()) {
        // The theme colours are resolved as hex strings so the service can place them in the HTML
        // it builds for the member names.
        String attrColor = ViewUtils.getAttrColorHex(activity, R.attr.disabledColor);
        String textColor = ViewUtils.getAttrColorHex(activity, R.attr.text_color);

        String memberNames = cloudShare.formatMemberNames(sharedWith, attrColor, textColor);
        sharingView.setText(Html.fromHtml(memberNames));
      } else if (showEvenIfEmpty) {
        sharingView.setText(R.string.share_label);
      }
    }
  }

  protected abstract BookInfos getBookInfos(T document);

  public final void editMetadata(final T document, TypeMetadata type, final TagEditDialog.TagChangeListener<T> callback) {
    // Casts the document service to MetadataManager, so the service given to the constructor must
    // also implement that interface or this call throws ClassCastException.
    TagEditDialog.show(activity, (MetadataManager<T>) documentService, document, type, callback);
  }

  public final void bindAuthor(TextView authorView, BookInfos bookInfos) {
    // Hidden when there are no book infos; an empty author value shows the unknown-author string
    // instead.
    ViewUtils.setVisibleOrGone(authorView, bookInfos != null);
    if (authorView != null && bookInfos != null) {
      String authorText;
      if (bookInfos == null) {
        authorText = "";
      } else {
        String author = bookInfos.getMetadataValue(TypeMetadata.AUTHOR);
        authorText = org.apache.commons.lang.StringUtils.isEmpty(author) ? activity.getString(R.string.unknown_author) : author;
      }
      authorView.setText(authorText);
    }
  }

  public final void bindTitle(TextView titleView, BookInfos bookInfos) {
    // Hidden when there are no book infos; otherwise the view shows their title.
    ViewUtils.setVisibleOrGone(titleView, bookInfos != null);
    if (titleView != null && bookInfos != null) {
      titleView.setText(bookInfos.getTitle());
    }
  }


  public final void bindCreationDate(Document2 document, TextView creationDate) {
    setDate(creationDate, document.getCreationDate());
  }

  protected final void setDate(TextView dateView, Date date) {
    // A null date and the epoch (time 0) both show as empty text; dateView itself must not be
    // null.
    String creationDateText = date != null && date.getTime() != 0 ? DateFormatter.format(activity, date).toString() : "";
    dateView.setText(creationDateText);
  }

  public final void bindLastAccess(Document2 document, TextView dateView) {
    setDate(dateView, document.getLastAccessDate());
  }

  /**
   * Despite its name this shows the document's last edit date, formatted like the other dates.
   */
  public final void bindCloudStatus(Document2 document, TextView dateView) {
    setDate(dateView, document.getLastEdit());
  }

  protected final Bitmap loadBitmap(int bookCoverResId) {
    return BitmapFactory.decodeResource(activity.getResources(), bookCoverResId);
  }

  /**
   * The supplier asks the document service for the state each time get is called rather than
   * capturing one state.
   */
  public void bindStatus(final T document, TextView cloudStatusView, boolean ignored) {
    FormatSupplier<SynchroState> supplier = new FormatSupplier<SynchroState>() {
      @Override
      public SynchroState get() {
        return documentService.getSynchroState(document);
      }
    };

    statusUpdater.update(supplier, document, cloudStatusView, false);
  }

  public final void refreshDocument(T document) {
    documentService.refresh(document);
  }
}
