/*
 * Builds, but does not show, a dialog to rename or delete one metadata entry. Its name field
 * starts with the current name and autocompletes from the sorted names of all metadata of the same
 * type. The Save, Close and Delete buttons share one MetadataEditClickListener, which works on
 * this object's metadata, manager, listener and name field.
 */
package com.ixrovel.android.library.view;

import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.service.MetadataManager;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.assimil.de.en_uk.german.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Dialog for renaming or deleting metadata (author/tag/collection).
 *
 */
public final class MetadataEditDialog {

	public final MnoActivity activity;

	public final AlertDialog dialog;

	/** Metadata being edited. */
	Metadata2 metadata;

	/**
	 * Optional; when null, deletes and renames happen without notification.
	 */
	final MetadataListener listener;

	final MetadataManager<?> manager;
    public final AutoCompleteTextView nameField;

    public MetadataEditDialog(MnoActivity activity, Metadata2 metadata, MetadataManager<?> manager, final MetadataListener listener) {
		this.activity = activity;
		this.metadata = metadata;

		this.listener = listener;

		this.manager = manager;

		AlertDialog.Builder builder = DialogBuilder.createBuilder(activity);
        builder.setTitle(R.string.modify);

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_metadata_edit, null);
        builder.setView(view);
		MetadataEditClickListener clickListener = new MetadataEditClickListener(this);
        builder.setPositiveButton(R.string.save_label, clickListener);
		builder.setNeutralButton(R.string.close_label, clickListener);
        builder.setNegativeButton(R.string.delete_label, clickListener);
        nameField = (AutoCompleteTextView) view.findViewById(R.id.name);
        nameField.setText(this.metadata.getName());

        // Suggestions include the edited entry's own name and any duplicates. They are sorted in
        // natural String order, so upper-case names come before lower-case ones.
        Collection<Metadata2> metadataByType = this.manager.getMetadataByType(this.metadata.type);
        List<String> suggestions = getMetadataNames(metadataByType);
        Collections.sort(suggestions);
        nameField.setAdapter(new ArrayAdapter<>(this.activity, android.R.layout.simple_dropdown_item_1line, suggestions));

		dialog = builder.create();
	}

    /**
     * Collects the names in iteration order and keeps duplicates; sorting is left to the caller.
     */
    public static List<String> getMetadataNames(Collection<Metadata2> metadataByType) {
        List<String> suggestions = new ArrayList<>();
        for (Metadata2 metadata : metadataByType) {
            suggestions.add(metadata.getName());
        }
        return suggestions;
    }

    /**
     * onMetadataMerged receives the edited entry and the entry the rename returned;
     * onMetadataRenamed receives the edited entry after the rename.
     */
    public interface MetadataListener {
		void onMetadataDeleted(Metadata2 metadata);

		void onMetadataMerged(Metadata2 existing, Metadata2 merged);

		void onMetadataRenamed(Metadata2 renamed);

	}
}
