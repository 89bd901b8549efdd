/*
 * Builds and runs the dialog for sharing a book with cloud group members. show creates the popup,
 * and buildDialog opens a list dialog and starts an asynchronous contact load.
 * onContactListChanged or onLoadFailed later fills the list or shows an error; both do nothing
 * once the dialog is closed. The member list is shared with the adapter, and selectedIds stores
 * the hashCodes of members the book was already shared with, as the baseline that
 * updateValidateButton and isUploadNeeded compare against. Confirming either uploads the share or
 * first opens RecommendPopup to pick a store page.
 */
package com.ixrovel.android.cloud.share;

import android.content.DialogInterface;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Toast;

import com.hw.cookie.common.util.ContextHelper;
import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.ebookreader.manager.LibraryManager;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.model.BookStore;
import com.ixrovel.android.cloud.services.BackgroundSyncService;
import com.ixrovel.android.cloud.services.SyncServiceType;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.model.LibraryModel;
import com.ixrovel.android.library.model.SelectableItem;
import com.ixrovel.android.library.services.SyncFolderResolver;
import com.ixrovel.android.library.ui.adapters.SharedUserListAdapter;
import com.ixrovel.android.library.ui.adapters.UserListAdapter;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.library.view.DialogListPanel;
import com.ixrovel.android.library.view.ListPanel;
import com.ixrovel.android.popups.input.InputPatterns;
import com.ixrovel.android.utils.ObservableAction;
import com.ixrovel.android.utils.SimpleTextWatcher;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.cloud.contacts.ContactManager;
import com.ixrovel.cloud.exceptions.CloudApiException;
import com.ixrovel.cloud.share.ShareEntry;
import com.ixrovel.android.cloud.contacts.AndroidContactManager;
import com.ixrovel.cloud.share.CloudShareService;
import com.ixrovel.cloud.share.GroupMember;
import com.ixrovel.library.cache.CoverCache;
import com.ixrovel.sync.BookSyncChecker;
import com.ixrovel.sync.remote.params.SyncParameters;
import com.ixrovel.util.CollectionUtils;
import com.ixrovel.util.RunnableUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Iterator;
import java.util.List;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;
import com.trello.rxlifecycle2.LifecycleTransformer;

public final class CloudSharePopup implements ContactManager.Callback {
    private static final String TAG = "CloudSharePopup";
    final MnoActivity activity;
    private final LibraryManager bookLibrary;

    final BookInfos bookInfos;
    final BookInfosLookup bookRegistry;
    Dialog dialog;
    final DismissListener dismissListener;
    /**
     * Backing list of the adapter. It is cleared and refilled in place, so the adapter keeps
     * seeing the same list instance.
     */
    private final List<SelectableItem<GroupMember>> members;
    private final BookInfosLookup readerStore;

    /** Loads the account's contacts. */
    private final AndroidContactManager contactManager;
    /**
     * HashCodes of the members the book was already shared with when contacts loaded. It stays
     * null until onContactListChanged runs.
     */
    private HashSet<Integer> selectedIds;
    final CloudShareService sharing;
    private CheckBox copyrightCheckbox;
    AutoCompleteTextView storeField;
    /**
     * onSelectionChanged compares this store's name with the typed store text.
     */
    BookStore selectedStore;
    private ViewGroup inviteContainer;
    private UserListAdapter adapter;
    private DialogListPanel<SelectableItem<GroupMember>> dialogBuilder;

    private CloudSharePopup(MnoActivity activity, CloudShareService sharing, LibraryManager bookLibrary, BookInfos bookInfos, DismissListener dismissListener) {
        this.activity = activity;
        this.sharing = sharing;
        this.bookLibrary = bookLibrary;
        this.bookInfos = bookInfos;
        this.dismissListener = dismissListener;
        members = new ArrayList<SelectableItem<GroupMember>>();
        contactManager = new AndroidContactManager();
        readerStore = activity.getLibraryComponent().getBookInfosLookup();
        this.bookRegistry = readerStore;
    }

    public static void show(MnoActivity activity, CloudShareService sharing, LibraryManager bookLibrary, BookInfos bookInfos, DismissListener dismissListener) {
        new CloudSharePopup(activity, sharing, bookLibrary, bookInfos, dismissListener).buildDialog();
    }

    static boolean isValidEmail(String email) {
        return InputPatterns.EMAIL_PATTERN.matcher(email).matches();
    }

    @Override
    public final void onContactListChanged() {
        // dialog is null after onClose, so a load that finishes after the user closed the dialog
        // is ignored.
        if (dialog == null) {
            return;
        }
        dialog.setTitle(R.string.share_label);
        inviteContainer.setVisibility(View.VISIBLE);
        copyrightCheckbox.setVisibility(View.VISIBLE);
        this.members.clear();
        // Existing shares resolved to members. A share whose peer is unknown becomes an email-only
        // GroupMember, built the same way buildMemberList builds entries for such shares.
        Set<GroupMember> sharedMembers = new HashSet<>();
        for (ShareEntry share : sharing.getBookShares(bookInfos)) {
            GroupMember member = sharing.getMember(share.getPeerId());
            if (member == null) {
                member = new GroupMember(share.getEmail());
            }
            sharedMembers.add(member);
        }
        members.addAll(buildMemberList());
        // The baseline is rebuilt on every reload. Only entries found among existing shares are
        // preselected and recorded.
        selectedIds = new HashSet();
        for (SelectableItem<GroupMember> entry : members) {
            if (sharedMembers.contains(entry.item)) {
                adapter.selectItem(entry);
                selectedIds.add(Integer.valueOf(entry.item.hashCode()));
            }
        }
        // Sorting after selection puts email-only members first, as MemberComparator defines.
        Collections.sort(members, SelectableItem.byItem(MemberComparator.INSTANCE));
        adapter.notifyDataSetChanged();
        dialogBuilder.showLoading(false);
        // Also refreshes the store field and the validate button, now that selectedIds exists.
        onCopyrightChanged();
    }

    @Override
    public final void onLoadFailed() {
        if (dialog == null) {
            return;
        }
        dialogBuilder.showLoading(false);
        // Replaces the "no contacts" text set in buildDialog with a connection error.
        dialogBuilder.setEmptyMessage(activity.getString(R.string.error_connection_failed));
    }

    @Override
    @CheckResult
    @NonNull
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        // Streams composed with this transformer end with the activity's lifecycle, through its
        // lifecycleSubject.
        return RxLifecycleAndroid.bindActivity(activity.lifecycleSubject);
    }

    void buildDialog() {
        dialogBuilder = DialogListPanel.createDialog(activity);
        adapter = new SharedUserListAdapter(this, dialogBuilder, dialogBuilder.getHandlerFactory(), activity, R.layout.user_list_item, members);
        DialogListPanel<SelectableItem<GroupMember>> panel = dialogBuilder;
        panel.dialogMode = true;
        ListPanel<SelectableItem<GroupMember>> listPanel = panel.setTitle(R.string.share_label, new Object[0]).setCancelLabel(R.string.cancel_label).setPositiveLabel(R.string.validate);
        listPanel.layoutResId = R.layout.dialog_share_list;
        listPanel.adapter = adapter;
        listPanel.updateOnAttach = false;
        // Selection is reported to SelectionListener, which decides between uploading and
        // recommending.
        listPanel.setCallback(new SelectionListener((byte) 0)).selectAllowed = true;
        dialog = dialogBuilder.showDialog();
        // members can already hold entries when the dialog is rebuilt after a failed upload, so
        // entries that are already selected are carried into the new adapter.
        for (SelectableItem<GroupMember> entry : members) {
            if (entry.isSelected()) {
                adapter.addToSelection(entry);
            }
        }
        inviteContainer = (ViewGroup) dialog.findViewById(R.id.invite);
        // The invite row, and below it the checkbox and store field, stay hidden until contacts
        // load; onContactListChanged shows the row and the checkbox.
        inviteContainer.setVisibility(View.GONE);
        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) inviteContainer.findViewById(R.id.new_mail);
        ImageButton imageButton = (ImageButton) inviteContainer.findViewById(R.id.add_mail);
        autoCompleteTextView.setOnEditorActionListener(new EditorActionHandler(this));
        autoCompleteTextView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public final void afterTextChanged(Editable editable) {
                // Enables the add button only while the whole text matches the email pattern.
                imageButton.setEnabled(isValidEmail(editable.toString()));
            }
        });
        imageButton.setEnabled(false);
        imageButton.setOnClickListener(new AddMailClickListener(this, autoCompleteTextView));
        dialogBuilder.showLoading(true);
        dialogBuilder.setEmptyMessage(activity.getString(R.string.no_contacts));
        storeField = (AutoCompleteTextView) dialogBuilder.findView(R.id.store_autocomplete);
        copyrightCheckbox = (CheckBox) dialogBuilder.findView(R.id.have_copyright);
        // The box is checked before the listener is attached, so this does not call
        // onCopyrightChanged before selectedIds exists.
        copyrightCheckbox.setChecked(true);
        copyrightCheckbox.setOnCheckedChangeListener((box, checked) -> onCopyrightChanged());
        copyrightCheckbox.setVisibility(View.GONE);
        storeField.setVisibility(View.GONE);
        CloudShareService cloudShareService = sharing;
        // The outcome arrives later as a callback on this object, on the main thread.
        contactManager.loadMembers(this, cloudShareService.getCloudCache());
    }

    public final void onCopyrightChanged() {
        // The store field is shown only while the checkbox is unchecked.
        ViewUtils.setVisibility(storeField, !copyrightCheckbox.isChecked());
        updateValidateButton();
    }

    void updateValidateButton() {
        // getButton exists only on an AlertDialog; other dialog types are left unchanged.
        if (dialog instanceof AlertDialog) {
            Button button = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
            // The label is "validate" when confirming uploads directly and "next" when a
            // RecommendPopup step follows.
            button.setText(isUploadNeeded() ? R.string.validate : R.string.next);
            // Disabled when the selection still equals the baseline, or when the box is unchecked
            // and the store text has at most 2 characters. For example, unchecked with "ab" stays
            // disabled, while "abc" enables the button if the selection changed.
            button.setEnabled((CollectionUtils.sameElements(selectedIds, collectSelectedIds()) || (!copyrightCheckbox.isChecked() && (storeField.getText() == null || storeField.getText().length() <= 2))) ? false : true);
        }
    }

    /**
     * True whenever the checkbox is checked. Otherwise the result comes from
     * CollectionUtils.containsAll on the baseline and the current ids. It decides both the button
     * label and what onSelectionChanged does.
     */
    boolean isUploadNeeded() {
        HashSet<Integer> collectSelectedIds = collectSelectedIds();
        HashSet<Integer> hashSet = selectedIds;
        return copyrightCheckbox.isChecked() || CollectionUtils.containsAll(hashSet, collectSelectedIds);
    }

    /**
     * Members are identified by hashCode here, the same key that selectedIds stores.
     */
    private HashSet<Integer> collectSelectedIds() {
        HashSet<Integer> hashSet = new HashSet<Integer>();
        Iterator iterator = adapter.getSelectedItems().iterator();
        while (iterator.hasNext()) {
            hashSet.add(Integer.valueOf(((GroupMember) ((SelectableItem) iterator.next()).item).hashCode()));
        }
        return hashSet;
    }

    private final class SelectionListener implements ListPanel.PanelCallback<SelectableItem<GroupMember>> {
        private SelectionListener() {
        }

        SelectionListener(byte b) {
            this();
        }

        @Override
        public final void onClose() {
            // Marks the dialog as closed, so load callbacks that arrive later return early.
            dialog = null;
        }

        @Override
        public final void onSelectionChanged(Collection<SelectableItem<GroupMember>> collection, boolean selectAll) {
            Collection<SelectableItem<GroupMember>> selection = collection;
            if (isUploadNeeded()) {
                upload(selection, null, false);
                return;
            }
            // The trimmed store name is passed to RecommendPopup as its initial query.
            String trim = storeField.getText().toString().trim();
            // When the typed name no longer matches the chosen store, ignoring case, the saved
            // store URL is dropped. RecommendPopup then builds a search instead of reopening that
            // URL.
            if (selectedStore != null && !trim.equalsIgnoreCase(selectedStore.name)) {
                bookInfos.downloadFromBookstoreUrl = null;
            }
            new RecommendPopup(activity, bookInfos, trim, selection, CloudSharePopup.this, sharing).show();
        }
    }

    /**
     * Selects the member whose email equals the given one, or inserts a new email-only member and
     * selects it. A match that is already selected is left untouched, so the same address never
     * appears twice.
     */
    void addEmailMember(String email) {
        Iterator<SelectableItem<GroupMember>> iterator = members.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                GroupMember groupMember = new GroupMember(email);
                SelectableItem<GroupMember> newEntry = new SelectableItem<GroupMember>(groupMember);
                // The entry is inserted at index 0 without re-sorting, so the new address stays at
                // the top.
                members.add(0, newEntry);
                adapter.selectItem(newEntry);
                adapter.notifyDataSetChanged();
                return;
            }
            SelectableItem<GroupMember> existing = iterator.next();
            if (ContextHelper.areEqual(existing.item.getEmail(), email)) {
                if (existing.isSelected()) {
                    return;
                }
                adapter.selectItem(existing);
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Creates one unselected entry per loaded contact, plus an email-only entry for each existing
     * share whose peer is not a known member. Shares with a known member add nothing here.
     */
    private List<SelectableItem<GroupMember>> buildMemberList() {
        ArrayList arrayList = new ArrayList();
        Iterator<GroupMember> iterator = contactManager.getMembers().iterator();
        while (iterator.hasNext()) {
            SelectableItem entry = new SelectableItem(iterator.next());
            arrayList.add(entry);
        }
        List<ShareEntry> bookShares = sharing.getBookShares(bookInfos);
        for (ShareEntry share : bookShares) {
            GroupMember member = sharing.getMember(share.getPeerId());
            SelectableItem shareEntry;
            if (member == null) {
                member = new GroupMember(share.getEmail());
                shareEntry = new SelectableItem(member);
                arrayList.add(shareEntry);
            }
        }
        return arrayList;
    }

    /**
     * Shares the book with the given users. onSuccess may be null, as onSelectionChanged passes
     * it. recommendation switches the toast messages and is passed on to syncBook.
     */
    public final void upload(Collection<SelectableItem<GroupMember>> users, Runnable onSuccess, boolean recommendation) {
        List<ShareEntry> bookShares = sharing.getBookShares(bookInfos);
        HashSet<GroupMember> selected = new HashSet<GroupMember>();
        for (SelectableItem<GroupMember> entry : users) {
            selected.add(entry.item);
        }
        boolean needsUpload = true;
        // With shares for A and B, a selection of {A, B} finds every share's member and returns
        // early, while {A, C} misses B and uploads. A share whose peer getMember does not resolve
        // is never found, so it forces an upload.
        if (users.size() == bookShares.size()) {
            // nothing to upload when every existing share is still selected
            Iterator<ShareEntry> iterator = bookShares.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    needsUpload = false;
                    break;
                }
                ShareEntry next = iterator.next();
                if (!selected.contains(sharing.getMember(next.getPeerId()))) {
                    break;
                }
            }
        }
        if (!needsUpload) {
            return;
        }
        new ObservableAction() {
            @Override
            protected final Observable<SyncFlags> createObservable() {
                try {
                    SyncFlags syncFlags = new SyncFlags();
                    CloudService cloudService = activity.getLibraryComponent().getCloudService();
                    BookSyncChecker syncChecker = new BookSyncChecker(cloudService, readerStore, activity.getApplicationInstance());
                    bookRegistry.save(bookInfos);
                    // enabled is set before the sync check, so onResult starts a background sync
                    // even when the book is not synchronized yet.
                    syncFlags.enabled = true;
                    boolean synced = syncChecker.isBookSynchronizedForServer(bookInfos,
                            new SyncParameters(cloudService.account.getUserId(), SyncFolderResolver.resolve(), CoverCache.getInstance()));
                    StringBuilder syncLog = new StringBuilder("isBookSynchronizedForServer: ");
                    syncLog.append(synced);
                    // Only a synchronized book is shared: onSuccess runs and syncBook's result
                    // sets pending. Otherwise pending keeps the value the new SyncFlags gave it,
                    // and onResult shows the error toast.
                    if (synced) {
                        RunnableUtils.run(onSuccess);
                        syncFlags.pending = sharing.syncBook(bookInfos, selected, recommendation);
                    }
                    return Observable.just(syncFlags);
                } catch (CloudApiException e) {
                    Log.e(CloudSharePopup.TAG, "" + e.getMessage(), e);
                    return Observable.just(new SyncFlags());
                }
            }

            @Override
            protected final void onResult(Object obj, ActivityWrapper activityWrapper) {
                SyncFlags syncFlags = (SyncFlags) obj;
                super.onResult(syncFlags, activityWrapper);
                Context context = activityWrapper.getContext();

                // Starts the cloud sync service whenever enabled was set, even when the share
                // itself did not happen.
                if (syncFlags.enabled) {
                    BackgroundSyncService.startSync(context, Collections.singleton(SyncServiceType.BOOKARI_CLOUD));
                }
                if (syncFlags.pending) {
                    dismissListener.onDismiss();
                    // A duration of 1 is Toast.LENGTH_LONG.
                    Toast.makeText(context, recommendation ? R.string.recommendation_success : R.string.sharing_success, 1).show();
                    return;
                }
                Toast.makeText(context, recommendation ? R.string.recommendation_error : R.string.sharing_error, 1).show();
                // On failure the share dialog is built again, which reloads the contacts so the
                // user can retry.
                buildDialog();
            }
        }.execute(activity);
    }

    public interface DismissListener {
        void onDismiss();
    }
}
