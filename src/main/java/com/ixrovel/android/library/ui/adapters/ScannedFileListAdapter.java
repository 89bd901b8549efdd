/*
 * Lists scanned files, each row showing the parent folder path with the first matching scan root
 * in bold, followed by the file name. The itemLayout constructor argument is not used, so rows
 * always inflate R.layout.scanned_file_list_item.
 */
package com.ixrovel.android.library.ui.adapters;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.hw.cookie.common.functions.FormatSupplier;
import com.ixrovel.android.explorer.model.ExplorerEntry;
import com.ixrovel.android.library.model.SelectableItem;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.library.view.SelectableListAdapter;
import com.ixrovel.android.library.view.SelectionHandler;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.util.StringUtils;

import java.util.List;

public final class ScannedFileListAdapter extends SelectableListAdapter {

    /**
     * Scan root prefixes, checked in list order when the folder path is highlighted.
     */
    private final List<String> paths;

    public ScannedFileListAdapter(@NonNull FormatSupplier<SelectionHandler<SelectableItem<ExplorerEntry>>> viewFactory, ActivityWrapper dialogBuilder,
                                  @LayoutRes int itemLayout, List<SelectableItem<ExplorerEntry>> items, List<String> paths) {
        super(viewFactory, dialogBuilder, R.layout.scanned_file_list_item, items);

        this.paths = paths;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View v = inflater.inflate(layoutResId, parent, false);
        final FileViewHolder noteViewHolder = new FileViewHolder(this, viewFactory, v, selectionHandler);
        ButterKnife.bind(noteViewHolder, v);
        v.setTag(noteViewHolder);
        return noteViewHolder;
    }

    @Override
    public final void bindItem(@NonNull final ViewHolder vh, final int position) {
        bindFileItem((FileViewHolder) vh, position);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindFileItem((FileViewHolder) holder, position);
    }

    /**
     * Shared by both binding entry points, with the base binding run first.
     */
    private void bindFileItem(FileViewHolder holder, int position) {
        super.bindItem(holder, position);
        final SelectableItem<ExplorerEntry> item = (SelectableItem<ExplorerEntry>) getItem(position);
        holder.file = item;

        if (holder.folderView != null) {
            CharSequence text = "";

            // Entries without a path show an empty folder line. Otherwise the parent entry is
            // read, and it must exist.
            if (item.item.getPath() != null) {
                final ExplorerEntry parent = item.item.getParent();
                final String path = parent.getPath();
                final String hlPath = parent.getPath();
                String hlString = "";

                // The first root in list order that prefixes the folder wins: with roots /sdcard
                // and /sdcard/Books, the folder /sdcard/Books/x bolds only /sdcard.
                for (String p : paths) {
                    if (hlPath.startsWith(p)) {
                        hlString = p;
                        break;
                    }
                }

                // replaceFirst wraps only the first occurrence of the root in strong tags. When no
                // root matched, nothing is shown in bold, and Html.fromHtml turns the markup into
                // styled text.
                text = Html.fromHtml(path.replaceFirst(hlString, "<strong>" + hlString + "</strong>"));
            }
            holder.folderView.setText(text);
        }

        if (holder.filenameView != null) {
            // A null file name shows as empty text.
            holder.filenameView.setText(StringUtils.orDefault(item.item.getName(), ""));
        }
    }
}
