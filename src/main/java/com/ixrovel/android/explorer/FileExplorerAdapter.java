/*
 * Backs a RecyclerView that browses a tree of ExplorerEntry folders. Each folder change goes
 * through setCurrentFolder, which starts a FileListLoader; the loader empties the list, builds the
 * sorted visible children of the folder and, on success, installs them and notifies the selection
 * listener and the callbacks. Opening a subfolder pushes the folder being left onto history, and
 * navigateUp pops it. Storage roots stop upward navigation and hide the '..' entry, while the
 * filter decides which rows other than '..' are selectable.
 */
package com.ixrovel.android.explorer;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.ixrovel.android.explorer.model.EmptyEntry;
import com.ixrovel.android.explorer.model.ExplorerDocumentEntry;
import com.ixrovel.android.explorer.model.ExplorerEntry;
import com.ixrovel.android.explorer.model.StorageEntry;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.activities.SelectionChangeListener;
import com.ixrovel.android.library.ui.adapters.ItemListAdapter;
import com.ixrovel.android.library.ui.adapters.ViewHolder;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.utils.AsyncListLoader;
import com.ixrovel.android.utils.DisplayUtils;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.bookari.Mimetypes;
import com.ixrovel.utils.EntryComparator;
import com.ixrovel.utils.EntryFilter;

import org.apache.commons.lang.StringUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;
import io.reactivex.Observable;

public final class FileExplorerAdapter extends ItemListAdapter {

    /**
     * When true, the loader puts a '..' entry first for folders that have a parent and are not
     * storage roots.
     */
    private final boolean showParentFolder;
    protected LayoutInflater inflater;

    /**
     * Folder whose children are listed; the picker screens read it directly to return the chosen
     * path.
     */
    ExplorerEntry currentFolder;

    public final MnoActivity activity;

    /**
     * Folders left by opening a subfolder: pushed in openItem, popped in navigateUp, emptied by
     * reset.
     */
    public final Stack<ExplorerEntry> history;

    /**
     * Not null after construction, since setFilter turns null into Filetype.None.
     */
    private EntryFilter<ExplorerEntry> filter;

    /**
     * Not null after construction, since setCallbacks substitutes ExplorerCallbacks.NO_OP.
     */
    private ExplorerCallbacks callbacks;

    /**
     * Read only when view holders are created; a holder made while it is false gets no selector.
     */
    boolean selectionEnabled;

    /**
     * Optional; notified after each successful load.
     */
    SelectionChangeListener changeListener;

    /**
     * Folders treated as tops of the tree; null means there is no such limit.
     */
    public List<StorageEntry> storageRoots;

    /**
     * Each FileListLoader copies this reference when it is created. Entries must be lowercase and
     * have no leading dot to match the extensions the loader derives from file names.
     */
    private List<String> extensions;

    /**
     * Parent of the EmptyEntry placeholder that getItem returns for positions past the end.
     */
    private final ExplorerEntry rootFolder;

    /**
     * isValid accepts an entry that is a folder when isFolder is set, or a file when isFile is
     * set. None therefore rejects everything, and All accepts both.
     */
    public enum Filetype implements EntryFilter<ExplorerEntry> {
        None(false, false), Files(true, false), Folders(false, true), All(true, true);

        public boolean isFile;

        public boolean isFolder;

        Filetype(boolean isFile, boolean isFolder) {
            this.isFile = isFile;
            this.isFolder = isFolder;
        }

        @Override
        public boolean isValid(final ExplorerEntry entry) {
            return (isFolder && entry.isDirectory()) || (isFile && entry.isFile());
        }
    }

    /**
     * Same as the four-argument constructor with showParentFolder true.
     */
    public FileExplorerAdapter(MnoActivity activity, com.multiselect.recycler.selection.MultiSelectionManager imageOptions, ExplorerEntry rootFolder) {
        this(activity, imageOptions, rootFolder, true);
    }

    /**
     * Filter and callbacks get their defaults before setCurrentFolder starts the first load.
     * extensions is still null for that load, so it lists every non-hidden child until
     * setExtensions reloads.
     */
    public FileExplorerAdapter(MnoActivity activity, com.multiselect.recycler.selection.MultiSelectionManager imageOptions, ExplorerEntry rootFolder, boolean showParentFolder) {
        super(new ArrayList<>(), imageOptions);
        this.activity = activity;

        setFilter((EntryFilter) null);
        setCallbacks(null);
        this.showParentFolder = true;
        this.rootFolder = rootFolder;
        inflater = LayoutInflater.from(activity);
        setCurrentFolder(rootFolder);
        history = new Stack<ExplorerEntry>();
    }

    public void setCallbacks(ExplorerCallbacks callbacks) {
        this.callbacks = callbacks == null ? ExplorerCallbacks.NO_OP : callbacks;
    }

    /**
     * Empty string when no folder was ever set, which happens if the constructor received a null
     * root.
     */
    public String getPath() {
        return currentFolder != null ? currentFolder.getPath() : "";
    }

    /**
     * Reloads the current folder so the new list applies at once; null or empty shows every
     * non-hidden child.
     */
    public void setExtensions(List<String> extensions) {
        this.extensions = extensions;
        setCurrentFolder(currentFolder);
    }

    /**
     * Reloads and forgets the back-stack, so navigateUp then moves only by getParent.
     */
    public void reset() {
        loadCurrentFolder();
        history.clear();
    }

    /**
     * Hands a snapshot of the current folder and extensions to a new FileListLoader and runs it
     * with the activity.
     */
    protected void loadCurrentFolder() {
        new FileListLoader(this, currentFolder).execute(activity);
    }

    /**
     * Matches by absolute path string through StringUtils.equals, so distinct objects for the same
     * path count as equal. Returns false when storageRoots is null.
     */
    private boolean isInStorageRoots(final ExplorerEntry folderToCheck) {
        if (storageRoots != null) {
            for (StorageEntry root : storageRoots) {
                if (StringUtils.equals(root.entry.getAbsolutePath(), folderToCheck.getAbsolutePath())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null argument is ignored: the folder stays and no reload starts. Document entries are
     * rebuilt around DisplayUtils.normalize of their file, and other entry types are kept as
     * given.
     */
    public void setCurrentFolder(ExplorerEntry currentFolder) {
        if (currentFolder == null) return;
        if (currentFolder instanceof ExplorerDocumentEntry) {
            this.currentFolder = new ExplorerDocumentEntry(DisplayUtils.normalize(((ExplorerDocumentEntry) currentFolder).file));
        } else {
            this.currentFolder = currentFolder;
        }
        loadCurrentFolder();
    }

    /**
     * A position past the end returns a fresh EmptyEntry on rootFolder instead of throwing; for
     * example, position 5 on a 3-item list.
     */
    public ExplorerEntry getItem(int position) {
        List<ExplorerEntry> items = getItems();
        return items.size() > position ? items.get(position) : new EmptyEntry(rootFolder);
    }

    /**
     * The description is visible only for files. The icon comes from the first rule that matches.
     * Rows whose entry is neither readable nor writable are drawn dimmed.
     */
    private void bindItem(final FileExplorerViewHolder holder, final int position) {
        holder.file = getItem(position);
        holder.position = position;
        holder.filename.setText(holder.file.getDisplayName());
        ViewUtils.setVisible(holder.infos, holder.file.isFile());
        holder.infos.setText(holder.file.getDescription(activity));
        @DrawableRes
        int icon = -1;
        ExplorerEntry file = holder.file;
        // The '..' entry is recognised by display name and tested first, so it gets the parent
        // icon rather than the folder icon.
        if (file.getDisplayName().equals("..")) {
            icon = R.drawable.ic_list_folder_parent;
        } else if (file.isDirectory()) {
            icon = R.drawable.ic_list_folder;
        } else if (file.getName().toLowerCase().endsWith(Mimetypes.EPUB.extension)) {
            icon = R.drawable.list_file_epub;
        } else if (file.getName().toLowerCase().endsWith(Mimetypes.PDF.extension)) {
            icon = R.drawable.list_file_pdf;
        } else if (file.getName().toLowerCase().endsWith(Mimetypes.ACSM.extension)) {
            icon = R.drawable.list_file_acsm;
        } else if (file.getName().toLowerCase().endsWith(Mimetypes.LCPL.extension)) {
            icon = R.drawable.list_file_lcpl;
        }
        // -1 means no rule matched; a null drawable clears any icon left over from a recycled row.
        Drawable drawable = icon == -1 ? null : AppCompatResources.getDrawable(activity, icon);
        holder.icon.setImageDrawable(drawable);
        // This is the same readable-or-writable test that isSelectable applies.
        boolean enabled = holder.file.canRead() || holder.file.canWrite();
        holder.itemView.setEnabled(enabled);
        holder.icon.setAlpha(enabled ? 1.0f : 0.5f);
        // The enabled colour is the one onCreateViewHolder stored in the tag, which restores a row
        // recycled from a disabled one. Disabled rows take the theme's subtitleColor.
        holder.filename.setTextColor(enabled ? (ColorStateList) holder.filename.getTag() : ColorStateList.valueOf(ViewUtils.getThemeColor(activity, R.attr.subtitleColor)));
    }

    @Override
    public int getSelectableCount() {
        // Counts over the loaded list only, so placeholder positions are never included.
        int count = 0;
        for (int i = 0; i < getItems().size(); i++) {
            if (isItemSelectable(i)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public boolean isItemSelectable(int position) {
        ExplorerEntry file = getItem(position);
        return file != null && isSelectable(file);
    }

    /**
     * '..' is never selectable. Any other entry must be readable or writable before the filter
     * decides, and under the default Filetype.None nothing qualifies.
     */
    public boolean isSelectable(ExplorerEntry file) {
        boolean result = false;
        boolean hasWriteAccess = file.canRead() || file.canWrite();
        if (!file.getDisplayName().equals("..")) {
            if (!hasWriteAccess) return false;
            result = filter.isValid(file);
        }
        return result;
    }

    /**
     * Returns false without reloading when the current folder is a storage root or has no parent,
     * which lets a Back handler fall through. Otherwise it drops the top history entry, if any,
     * and loads getParent rather than the popped folder.
     */
    public boolean navigateUp() {
        if (isInStorageRoots(currentFolder)) {
            // Don't navigate above the root if it's a selected storage
            return false;
        }
        ExplorerEntry parent = currentFolder.getParent();
        if (parent != null) {
            if (!history.isEmpty()) {
                history.pop();
            }
            setCurrentFolder(parent);
            return true;
        }
        return false;
    }

    /**
     * onFolderChanged runs before any folder switch. The '..' test sits inside the isDirectory
     * branch, so that entry navigates up only if it reports itself as a directory.
     */
    public void openItem(ExplorerEntry file) {
        if (file.isDirectory()) {
            callbacks.onFolderChanged();
            if (file.getName().equals("..")) {
                navigateUp();
            } else {
                if (!file.isDirectory()) {
                    throw new IllegalArgumentException(file.getAbsolutePath() + " isn't a directory !");
                }

                history.push(currentFolder);
                setCurrentFolder(file);
            }
        } else {
            // Is a file
            callbacks.onOpenFile(file);
        }
    }

    /**
     * notifyDataSetChanged rebinds the rows so selectability is recomputed with the new filter.
     */
    public void setFilter(EntryFilter<ExplorerEntry> filter) {
        if (filter == null) {
            this.filter = Filetype.None;
        } else {
            this.filter = filter;
        }
        notifyDataSetChanged();
    }

    /**
     * Collects, in list order, the positions from 0 to getItemCount() - 1 that the selector marks.
     */
    public List<ExplorerEntry> getSelectedItems() {
        List<ExplorerEntry> items = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            if (getSelector().isSelected(i)) {
                items.add(getItem(i));
            }
        }
        return items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.explorer_item, viewGroup, false);
        // The selector is passed only while selection is enabled; holders created earlier keep
        // what they were given.
        FileExplorerViewHolder viewHolder = new FileExplorerViewHolder(this, changeListener, view, selectionEnabled ? getSelector() : null);
        ButterKnife.bind(viewHolder, view);
        // Keeps the inflated text colours so bindItem can restore them on enabled rows.
        viewHolder.filename.setTag(viewHolder.filename.getTextColors());
        view.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void bindItem(ViewHolder viewHolder, int i) {
        bindItem((FileExplorerViewHolder) viewHolder, i);
    }

    public Object getItemObject(int position) {
        return getItem(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((FileExplorerViewHolder) viewHolder, i);
    }

    /**
     * Ids are list positions, so the same entry can get another id after a reload.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the folder and extensions reference from the moment it is created. onPreExecute
     * empties the adapter, createObservable builds the new list, and onSuccess installs it.
     */
    private final static class FileListLoader extends AsyncListLoader {

        private final Comparator<ExplorerEntry> comparator = new EntryComparator();

        private final FileExplorerAdapter adapter;

        private final ExplorerEntry folder;

        private final List<String> extensions;

        @Override
        protected void onSuccess(Object object, ActivityWrapper activity) {
            List<ExplorerEntry> files = (List<ExplorerEntry>) object;
            adapter.setItems(files);
            if (adapter.changeListener != null) {
                adapter.changeListener.notifySelectionChanged();
            }
            adapter.notifyDataSetChanged();
            if (adapter.callbacks != null) adapter.callbacks.onSelectionChanged();
            super.onSuccess(files, activity);
        }

        public FileListLoader(FileExplorerAdapter adapter, ExplorerEntry folder) {
            super();
            this.adapter = adapter;
            extensions = adapter.extensions;
            this.folder = folder;
        }

        @Override
        protected void onPreExecute(ActivityWrapper activity) {
            super.onPreExecute(activity);
            // Clears the previous folder's rows before the new list is built.
            adapter.setItems(new ArrayList<>());
        }

        @Override
        protected Observable<List<ExplorerEntry>> createObservable() {
            List<ExplorerEntry> filesToDisplay = new ArrayList<>();
            if ((folder != null) && folder.isDirectory()) {
                List<ExplorerEntry> children = folder.getChildren();
                if (children != null) {
                    if (adapter.showParentFolder && folder.getParent() != null && (adapter.storageRoots == null || !adapter.isInStorageRoots(folder))) {
                        filesToDisplay.add(folder.getChild(".."));
                    }
                    // A non-empty extension list filters the files; otherwise every non-hidden
                    // child is kept.
                    if (extensions != null && !extensions.isEmpty()) {
                        addMatching(filesToDisplay, children);
                    } else {
                        addVisible(filesToDisplay, children);
                    }
                }
            }
            Collections.sort(filesToDisplay, comparator);
            return Observable.just(filesToDisplay);
        }

        /**
         * Keeps every non-hidden folder so the user can still descend. A non-hidden file is kept
         * when its lowercased extension is in the list; FilenameUtils returns the extension
         * without the dot, so 'Notes.PDF' gives 'pdf'. Entries that are neither file nor folder
         * are dropped.
         */
        private void addMatching(final List<ExplorerEntry> filesToDisplay, final List<ExplorerEntry> children) {
            for (ExplorerEntry f : children) {
                if (!f.isHidden()) {
                    if (f.isDirectory()) {
                        filesToDisplay.add(f);
                    } else if (f.isFile()) {
                        String fileExt = org.apache.commons.io.FilenameUtils.getExtension(f.getName()).toLowerCase();
                        if (extensions.contains(fileExt)) {
                            filesToDisplay.add(f);
                        }
                    }
                }
            }
        }

        /**
         * Keeps every child that is not hidden, in the order getChildren returned them.
         */
        private static void addVisible(final List<ExplorerEntry> filesToDisplay, final List<ExplorerEntry> children) {
            for (ExplorerEntry f : children) {
                if (!f.isHidden()) {
                    filesToDisplay.add(f);
                }
            }
        }
    }
}
