/*
 * Shows a dialog listing a document's metadata of one type as removable items in a flow layout,
 * with a field and a button for adding new ones. The items list is handed to MetadataAdapter at
 * construction; addTag adds through the adapter, while removals and save work on items directly.
 * refresh redraws the list, the empty label and the autocomplete suggestions. Closing or
 * cancelling calls save, which writes the list back to the document and notifies the listener.
 */
package com.ixrovel.android.library.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.document.model.DocumentType;
import com.hw.cookie.document.service.MetadataManager;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.ui.adapters.MetadataAdapter;
import com.ixrovel.android.library.ui.adapters.MetadataItem;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DialogBuilder2;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.library.cache.CoverCache;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import org.apache.commons.lang.StringUtils;

/**
 * Displays a dialog to edit the metadatas (collections/tags/...) of a document.
 * The user can add a new tag or remove an existing tag.
 */
public final class TagEditDialog<T extends Document2> implements MetadataAdapter.ItemRemovalListener {

    /**
     * Builds the dialog, loads the names of all metadata of the type as suggestions, refreshes it
     * and shows it. metadataNames must be set before refresh, because refresh copies it.
     */
    public static <T extends Document2> void show(MnoActivity activity, MetadataManager<T> metadataManager, T document, TypeMetadata type, final TagChangeListener<T> listener) {
        TagEditDialog<T> dialog = new TagEditDialog<>(activity, metadataManager, document, type, listener);
        dialog.updateEmptyLabel();

        Collection<Metadata2> allMetadatas = dialog.manager.getMetadataByType(dialog.metadataType);
        // Names of all metadatas of this type, used as suggestions.
        dialog.metadataNames = new ArrayList<>();
        for (Metadata2 metadata : allMetadatas) {
            dialog.metadataNames.add(metadata.getName());
        }
        dialog.refresh();
        DialogUtils.show(dialog.activity, dialog.dialog, true);
    }

    /**
     * The entries currently shown; save writes them back as the document's metadata of this type.
     */
    private final List<MetadataItem> items;
    private final AlertDialog dialog;
    private final TextView noTagLabel;
    private final MnoActivity activity;
    private final TypeMetadata metadataType;
    private final MetadataManager<T> manager;
    private final MetadataAdapter adapter;
    private final AutoCompleteTextView newTagField;
    private final TagChangeListener<T> listener;
    private final ImageView coverView;
    private final ImageButton addTagButton;
    private final T document;
    /**
     * Names of all metadata of metadataType, loaded in show. It is null until then, so a refresh
     * before show throws.
     */
    private List<String> metadataNames;

    private TagEditDialog(MnoActivity activity, MetadataManager<T> metadataManager, T document, TypeMetadata type, TagChangeListener<T> listener) {
        this.manager = metadataManager;
        this.document = document;
        this.activity = activity;
        this.listener = listener;
        this.metadataType = type;

        // The initial items come from the document's current metadata of this type.
        items = toItems(document.getMetadatas(type));

        DialogBuilder2 builder = DialogBuilder.createBuilder(activity);

        int titleId;
        // The authors title is used for every type other than TAG and COLLECTION.
        switch (type) {
            case TAG:
                titleId = R.string.tags_management_title;
                break;
            case COLLECTION:
                titleId = R.string.collections_label;
                break;
            default:
                titleId = R.string.authors;
        }
        builder.setTitle(titleId);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(R.layout.dialog_metadatas, null);
        builder.setView(layout);

        // The only button is positive; its listener adds any pending text and then saves.
        builder.setPositiveButton(R.string.close_label, new TagDialogOkListener(this));
        RecyclerView tagsListView = (RecyclerView) layout.findViewById(R.id.tags_list);
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        tagsListView.setLayoutManager(flowLayoutManager);

        noTagLabel = (TextView) layout.findViewById(R.id.no_tag_label);
        coverView = (ImageView) layout.findViewById(R.id.book_cover);
        // A cover is shown only for books, and the cast requires every BOOK document to be a
        // BookInfos. When no cover is cached, the image is cleared.
        if (document.getDocumentType() == DocumentType.BOOK) {
            BookInfos bookInfos = (BookInfos) document;
            BitmapDrawable drawable = null;
            if (bookInfos != null) {
                Bitmap cover = CoverCache.getInstance().getCover(bookInfos);
                if (cover != null) {
                    drawable = new BitmapDrawable(activity.getResources(), cover);
                }
            }
            coverView.setImageDrawable(drawable);
        }

        adapter = new MetadataAdapter(activity, this.items, R.layout.tag_item_list, this);
        tagsListView.setAdapter(adapter);

        addTagButton = (ImageButton) layout.findViewById(R.id.add_tag);
        newTagField = (AutoCompleteTextView) layout.findViewById(R.id.new_tag);
        // The IME Done action and the add button both go through addTag.
        newTagField.setOnEditorActionListener(new TagEditorActionListener(this));
        addTagButton.setOnClickListener(new AddTagClickListener(this));

        // Cancelling also saves, so leaving the dialog by back keeps the edits.
        builder.setOnCancelListener(new TagCancelListener(this));
        updateEmptyLabel();
        dialog = builder.create();
    }

    private void updateEmptyLabel() {
        noTagLabel.setText(metadataType == TypeMetadata.TAG ? R.string.no_tag : R.string.no_metadata_label);
    }

    /**
     * Tries to add a new metadata.
     *
     * @return true iff a metadata was added, otherwise false.
     */
    boolean addTag() {
        // The field is cleared before validation, so a blank or duplicate entry is wiped as well.
        String name = newTagField.getText().toString().trim();
        newTagField.setText("");
        if (name.length() == 0) {
            return false;
        }
        List<MetadataItem> list = this.items;
        TypeMetadata type = this.metadataType;
        boolean exists = false;
        // The duplicate check compares labels exactly and is case-sensitive: with "Poetry"
        // present, "Poetry" is rejected but "poetry" is added.
        for (MetadataItem item : list) {
            if (item.metadata.type == type && StringUtils.equals(item.getLabel(), name)) {
                exists = true;
                break;
            }
        }
        if (exists) {
            return false;
        }
        // The new metadata is attached to the document immediately; save later replaces the type's
        // whole list with items.
        Metadata2 metadata = Metadata2.create(metadataType, name);
        document.addMetadata(metadata);
        adapter.add(new MetadataItem(metadata));
        return true;
    }

    private static List<MetadataItem> toItems(Collection<Metadata2> metadatas) {
        List<MetadataItem> items = new ArrayList<>(metadatas.size());
        for (Metadata2 metadata : metadatas) {
            items.add(new MetadataItem(metadata));
        }
        return items;
    }

    /**
     * Rebuilds the document's metadata of this type from items in display order, which is where
     * removals take effect. The listener is optional.
     */
    void save() {
        List<Metadata2> metadatas = new ArrayList<>(items.size());
        for (MetadataItem item : items) {
            metadatas.add(item.metadata);
        }
        document.setMetadatas(metadataType, metadatas);
        if (listener != null) {
            listener.onMetadataChanged(document);
        }
    }

    @Override
    public final void onItemRemoved(MetadataItem item) {
        // Removes the item from items by equals; refresh then redraws and offers the name as a
        // suggestion again if it is one of the known names.
        items.remove(item);
        refresh();
    }

    void refresh() {
        adapter.notifyDataSetChanged();
        ViewUtils.setVisibleIf(noTagLabel, items.isEmpty());

        // Suggestions are all known names minus those already on the document. List.remove drops
        // only one occurrence per item, so a name loaded twice still appears once after it has
        // been added.
        List<String> suggestions = new ArrayList<>(metadataNames);
        for (MetadataItem item : items) {
            suggestions.remove(item.metadata.getName());
        }
        String[] names = new String[suggestions.size()];
        suggestions.toArray(names);
        // Names are sorted as plain strings, so upper-case names come first.
        Arrays.sort(names);
        newTagField.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line, names));
    }

    /**
     * Called after save with the updated document.
     */
    public interface TagChangeListener<T extends Document2> {
        void onMetadataChanged(T document);
    }
}
