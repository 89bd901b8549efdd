/*
 * Builds and shows a confirmation dialog for deleting the documents in a DeleteRequest. The
 * request splits its documents into a synced (cloud) section and an unsynced (local) section. The
 * constructor prepares the builder and title. showDialog inflates the layout, binds the views with
 * ButterKnife, shows the sections and options that fit the document type, and attaches the
 * buttons. The user's choices stay in the views and in deleteCloudOption until a button is
 * pressed; then they are copied into the request's options before the caller's listener runs.
 * setButtonListener must be called before showDialog, because buildDialog passes whatever
 * buttonsListener holds at that moment.
 */
package com.ixrovel.android.library.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hw.cookie.document.model.DocumentType;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.ebookreader.model.Annotation;
import com.ixrovel.android.library.services.DeleteRequest;
import com.ixrovel.android.library.services.DocumentsSectionTaskInfo;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DialogBuilder2;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.annotation.KeepClass;
import com.ixrovel.assimil.de.en_uk.german.R;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Generic over the document type so the same dialog serves books and annotations; the type itself
 * is chosen by documentType, not by T.
 */
@KeepClass
public class DeleteDocumentsDialog<T extends Document2> {
    private final DialogBuilder2 builder;
    private final DeleteRequest<T> removeDocumentsTaskInfo;
    private final Context context;
    private DocumentType documentType;
    private DialogInterface.OnClickListener buttonsListener;
    private DocumentsSectionTaskInfo<T> syncedDocumentsSectionTaskInfo;
    private DocumentsSectionTaskInfo<T> unsyncedDocumentsSectionTaskInfo;
    /**
     * Starts as ARCHIVE and changes only when a cloud radio button becomes checked; it is read
     * when enabling the book checkboxes and when writing the options.
     */
    private DeleteCloudOptions deleteCloudOption;

    @BindView(R.id.cloud_area)
    protected View cloudArea;

    @BindView(R.id.cloud_area_title) protected TextView cloudAreaTitle;

    @BindView(R.id.cloud_documents_list) protected TextView cloudDocumentsList;

    @BindView(R.id.cloud_option_radioGroup) protected RadioGroup cloudOptionsRadioGroup;

    @BindView(R.id.cloud_option_archive) protected RadioButton radioButtonArchive;

    @BindView(R.id.cloud_option_remove_cloud_only) protected RadioButton radioButtonRemoveFromCloudOnly;

    @BindView(R.id.cloud_option_remove_enerywhere) protected RadioButton radioButtonRemoveEverywhere;

    @BindView(R.id.local_area) protected View localArea;

    @BindView(R.id.local_area_title) protected TextView localAreaTitle;

    @BindView(R.id.local_documents_list) protected TextView localDocumentsList;

    @BindView(R.id.book_option_delete_file) protected CheckBox bookOptionDeleteFile;

    @BindView(R.id.book_option_delete_notes) protected CheckBox bookOptionDeleteNotes;

    @BindView(R.id.annotation_option_keep_highlight) protected CheckBox annotationOptionKeepHighlight;

    @BindView(R.id.book_options_area) protected View bookOptionsArea;

    @BindView(R.id.annotations_options_area) protected View annotationsOptionsArea;

    public DeleteDocumentsDialog(Context context, DocumentType documentType, String title, DeleteRequest<T> removeDocumentsTaskInfo) {
        this.context = context;
        this.documentType = documentType;
        this.removeDocumentsTaskInfo = removeDocumentsTaskInfo;
        // Matches the ARCHIVE default used by updateDeleteNotesEnabledOption until the user picks
        // another radio button.
        this.deleteCloudOption = DeleteCloudOptions.ARCHIVE;
        builder = DialogBuilder.create(context);
        builder.setTitle(title);
    }

    public AlertDialog showDialog() {
        buildDialog();
        return builder.show();
    }

    private void buildDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        ViewGroup view = (ViewGroup) layoutInflater.inflate(
                R.layout.dialog_delete_document, null);

        // Must run before any @BindView field is touched; every step below dereferences those
        // fields.
        ButterKnife.bind(this, view);

        ViewUtils.setVisibleOrGone(bookOptionsArea, documentType == DocumentType.BOOK);
        ViewUtils.setVisibleOrGone(annotationsOptionsArea, documentType == DocumentType.ANNOTATION);

        // For books the archive label is the variant that mentions notes; every other type uses
        // the plain archive title.
        radioButtonArchive.setText(documentType == DocumentType.BOOK ? R.string.cloud_archive_title_with_notes : R.string.cloud_archive_title);

        syncedDocumentsSectionTaskInfo = removeDocumentsTaskInfo.syncedSection;
        updateSection(syncedDocumentsSectionTaskInfo, cloudArea, cloudAreaTitle, cloudDocumentsList);

        unsyncedDocumentsSectionTaskInfo = removeDocumentsTaskInfo.unsyncedSection;
        updateSection(unsyncedDocumentsSectionTaskInfo, localArea, localAreaTitle, localDocumentsList);

        // Runs after both sections are assigned, since updateDeleteNotesEnabledOption reads
        // unsyncedDocumentsSectionTaskInfo through hasUnsyncSection.
        updateDeleteNotesEnabledOption();
        updateKeepHighlightEnabledOption();

        builder.setView(view);
        // The listener is captured now, so one set after showDialog is ignored; if none was set,
        // null is passed for both buttons.
        builder.setPositiveButton(R.string.ok_label, buttonsListener);
        builder.setNegativeButton(R.string.cancel_label, buttonsListener);
    }

    /**
     * Hides the whole section when it has no documents; otherwise sets the title from the count
     * (as a string) and the section description, then the document list text. Radio button wiring
     * happens only for a cloud section, so the local section never attaches those listeners.
     */
    private void updateSection(DocumentsSectionTaskInfo<T> sectionTaskInfo, View sectionArea, TextView title, TextView documentList) {
        ViewUtils.setVisibleOrGone(sectionArea, sectionTaskInfo.hasDocuments());
        if (sectionTaskInfo.hasDocuments()) {
            int labelResId = sectionTaskInfo.isCloud ? R.string.x_items_on_the_cloud : R.string.x_items_on_your_device;
            ViewUtils.setTextOrGone((View) title, (CharSequence) context.getString(labelResId, sectionTaskInfo.getCount() + "", sectionTaskInfo.description));
            if (sectionTaskInfo.isCloud) {
                radioButtonArchive.setTag(DeleteCloudOptions.ARCHIVE);
                // Each radio button gets both a click and a checked-change listener; both end in
                // onCloudOptionRadioButtonCheckedChange. The tag set just before is what that
                // handler reads back as the chosen option.
                radioButtonArchive.setOnClickListener(this::onCloudOptionRadioButtonClicked);
                radioButtonArchive.setOnCheckedChangeListener(this::onCloudOptionRadioButtonCheckedChange);
                radioButtonRemoveFromCloudOnly.setTag(DeleteCloudOptions.REMOVE_FROM_CLOUD);
                radioButtonRemoveFromCloudOnly.setOnClickListener(this::onCloudOptionRadioButtonClicked);
                radioButtonRemoveFromCloudOnly.setOnCheckedChangeListener(this::onCloudOptionRadioButtonCheckedChange);
                radioButtonRemoveEverywhere.setTag(DeleteCloudOptions.REMOVE_FROM_EVERYWHERE);
                radioButtonRemoveEverywhere.setOnClickListener(this::onCloudOptionRadioButtonClicked);
                radioButtonRemoveEverywhere.setOnCheckedChangeListener(this::onCloudOptionRadioButtonCheckedChange);
            }
            ViewUtils.setTextOrGone((View) documentList, sectionTaskInfo.getDocumentsListText());
        }
    }

    /**
     * Only a newly checked button updates deleteCloudOption, so the uncheck event of the previous
     * button is ignored. The checkbox enabled state is refreshed on every event either way.
     */
    private void onCloudOptionRadioButtonCheckedChange(View buttonView, boolean isChecked) {
        if (isChecked) {
            deleteCloudOption = (DeleteCloudOptions) buttonView.getTag();
        }
        updateDeleteNotesEnabledOption();
    }

    private boolean hasUnsyncSection() {
        return unsyncedDocumentsSectionTaskInfo != null && unsyncedDocumentsSectionTaskInfo.hasDocuments();
    }

    private void updateDeleteNotesEnabledOption() {
        if (documentType == DocumentType.BOOK) {
            // Files and notes can only be deleted if something leaves the device. Example: only
            // cloud documents with ARCHIVE selected gives false, disabling both checkboxes.
            // Choosing REMOVE_FROM_CLOUD, or having any local documents, gives true.
            boolean enableDeletions = hasUnsyncSection() || this.deleteCloudOption != DeleteCloudOptions.ARCHIVE;
            bookOptionDeleteFile.setEnabled(enableDeletions);
            bookOptionDeleteNotes.setEnabled(enableDeletions);
        }
    }

    private void updateKeepHighlightEnabledOption() {
        if (documentType == DocumentType.ANNOTATION) {
            // Hidden first, so the option stays gone unless the loop below finds a match.
            ViewUtils.setGone(annotationOptionKeepHighlight);
            DeleteRequest<T> removeRequest = removeDocumentsTaskInfo;
            Collection<T> docs = new ArrayList<>();
            docs.addAll(removeRequest.syncedSection.documents);
            docs.addAll(removeRequest.unsyncedSection.documents);
            // Offer to keep the highlight only when a highlight carrying a note is deleted
            for (T document : docs) {
                // Assumes an ANNOTATION request holds Annotation documents; any other element type
                // would throw ClassCastException here.
                Annotation annotation = (Annotation) document;
                if (annotation.isHighlight() && annotation.hasContent()) {
                    ViewUtils.setVisible(annotationOptionKeepHighlight);
                    // Returns at the first highlight with content; one such document is enough to
                    // show the option.
                    return;
                }
            }
        }
    }

    /**
     * Relays the button's current checked state, so a click on an already checked button still
     * refreshes the enabled state.
     */
    private void onCloudOptionRadioButtonClicked(View view) {
        RadioButton radioButton = (RadioButton) view;
        boolean isChecked = radioButton.isChecked();

        onCloudOptionRadioButtonCheckedChange(view, isChecked);
    }

    public void setButtonListener(DialogInterface.OnClickListener listener) {
        // The wrapper runs for both OK and Cancel: the options are always written into the request
        // before the caller's listener sees the click.
        buttonsListener = (dialog1, index) -> {
            updateRemoveDocumentsTaskInfo();
            listener.onClick(dialog1, index);
        };
    }

    private void updateRemoveDocumentsTaskInfo() {
        DeleteRequest.RemoveDocumentsOptions options = new DeleteRequest.RemoveDocumentsOptions();
        // Checkboxes are read whether or not their area is visible or enabled, so hidden options
        // still carry their current checked state.
        options.deleteFile = bookOptionDeleteFile.isChecked();
        options.deleteNotes = bookOptionDeleteNotes.isChecked();
        options.keepHighlight = annotationOptionKeepHighlight.isChecked();
        // With no synced documents the cloud option is null, whatever radio button state remains.
        options.cloudOption = removeDocumentsTaskInfo.syncedSection.hasDocuments() ? deleteCloudOption : null;
        removeDocumentsTaskInfo.options = options;
    }
}
