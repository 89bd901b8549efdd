/*
 * Base list adapter for cloud-backed documents that gathers the services its subclasses need. The
 * cloud share service and library manager are pulled from the activity's library component at
 * construction, while the share status and synchro status updater are passed in. Helpers report
 * whether sharing is on and render a document's synchronisation state with a flag taken from the
 * current view type. Three selection callbacks forward items to the item-actions listener.
 */
package com.ixrovel.android.adapters;

import android.widget.TextView;

import com.hw.cookie.common.functions.FormatSupplier;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.ebookreader.manager.LibraryManager;
import com.hw.cookie.synchro.model.SynchroState;
import com.ixrovel.android.library.activities.LibraryActivity2;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.model.ViewType;
import com.ixrovel.android.library.ui.adapters.FilteredListAdapter;
import com.ixrovel.android.library.ui.adapters.ItemListener;
import com.ixrovel.android.library.ui.adapters.ViewHolder;
import com.ixrovel.android.library.util.SynchroStatusUpdater;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.cloud.share.CloudShareService;
import com.ixrovel.cloud.share.ShareStatus;
import com.ixrovel.cloud.share.SharedItem;

import java.util.List;

public abstract class CloudDocumentAdapter<T extends Document2, S extends SharedItem, VH extends ViewHolder>
    extends FilteredListAdapter<T, VH> {
  protected final CloudShareService cloudShare;
  protected final LibraryManager bookStore;
  protected final ShareStatus sharing;

  protected final SynchroStatusUpdater<T> statusUpdater;

  public CloudDocumentAdapter(ItemListener<T> itemListener, LibraryActivity2 libraryActivity, MnoActivity context,
                              FilteredListAdapter.DocumentListener<T> documentListener, int resource,
                              List<T> data, ShareStatus sharing, SynchroStatusUpdater<T> statusUpdater,
                              com.multiselect.recycler.selection.MultiSelectionManager sorter) {
    super(itemListener, libraryActivity, context, documentListener, resource, data, sorter);
    // Resolved once here, whereas getCloudService looks its service up on every call.
    this.cloudShare = context.getLibraryComponent().getCloudShareService();
    this.bookStore = context.getLibraryComponent().getLibraryManager();
    this.sharing = sharing;
    this.statusUpdater = statusUpdater;
  }

  protected final boolean isSharingEnabled() {
    return sharing.isShareEnabled();
  }

  protected final void bindSynchroState(FormatSupplier<SynchroState> supplier, T document, TextView textView) {
    // The last argument is true only when the list currently uses the big-thumbnail view type.
    statusUpdater.update(supplier, document, textView, this.viewType == ViewType.BIG_THUMBNAIL);
  }

  public final void onSelected(T t) {
    // Each of these three callbacks does nothing when no item-actions listener is attached.
    if (itemActions != null) itemActions.onItemAdded(t);
  }

  public final void onSelectionToggled(T t) {
    if (itemActions != null) itemActions.onItemRemoved(t);
  }

  public final void onPrimaryAction(T t) {
    if (itemActions != null) itemActions.onItemChanged(t);
  }

  /**
   * Looked up through the activity's library component on each call rather than stored like the
   * other services.
   */
  public final CloudService getCloudService() {
    return activity.getLibraryComponent().getCloudService();
  }
}
