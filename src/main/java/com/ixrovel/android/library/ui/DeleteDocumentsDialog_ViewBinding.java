/*
 * Fills the @BindView fields of a DeleteDocumentsDialog from an inflated view and clears them
 * again. The constructor looks up each field's view by resource id; the quoted field name goes
 * into the error that Utils raises if a view is missing or of the wrong type. unbind drops the
 * target reference and nulls every bound field; a second call throws instead of repeating the
 * work. ButterKnife.bind finds this class by its name, which is the target class name followed by
 * _ViewBinding.
 */
package com.ixrovel.android.library.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrovel.assimil.de.en_uk.german.R;

public class DeleteDocumentsDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; the null value marks the bindings as already cleared.
   */
  private DeleteDocumentsDialog target;

  @UiThread
  public DeleteDocumentsDialog_ViewBinding(DeleteDocumentsDialog target, View source) {
    this.target = target;

    // Fields typed as plain View use findRequiredView; typed fields use findRequiredViewAsType,
    // which also checks the class given as the last argument.
    target.cloudArea = Utils.findRequiredView(source, R.id.cloud_area, "field 'cloudArea'");
    target.cloudAreaTitle = Utils.findRequiredViewAsType(source, R.id.cloud_area_title, "field 'cloudAreaTitle'", TextView.class);
    target.cloudDocumentsList = Utils.findRequiredViewAsType(source, R.id.cloud_documents_list, "field 'cloudDocumentsList'", TextView.class);
    target.cloudOptionsRadioGroup = Utils.findRequiredViewAsType(source, R.id.cloud_option_radioGroup, "field 'cloudOptionsRadioGroup'", RadioGroup.class);
    target.radioButtonArchive = Utils.findRequiredViewAsType(source, R.id.cloud_option_archive, "field 'radioButtonArchive'", RadioButton.class);
    target.radioButtonRemoveFromCloudOnly = Utils.findRequiredViewAsType(source, R.id.cloud_option_remove_cloud_only, "field 'radioButtonRemoveFromCloudOnly'", RadioButton.class);
    target.radioButtonRemoveEverywhere = Utils.findRequiredViewAsType(source, R.id.cloud_option_remove_enerywhere, "field 'radioButtonRemoveEverywhere'", RadioButton.class);
    target.localArea = Utils.findRequiredView(source, R.id.local_area, "field 'localArea'");
    target.localAreaTitle = Utils.findRequiredViewAsType(source, R.id.local_area_title, "field 'localAreaTitle'", TextView.class);
    target.localDocumentsList = Utils.findRequiredViewAsType(source, R.id.local_documents_list, "field 'localDocumentsList'", TextView.class);
    target.bookOptionDeleteFile = Utils.findRequiredViewAsType(source, R.id.book_option_delete_file, "field 'bookOptionDeleteFile'", CheckBox.class);
    target.bookOptionDeleteNotes = Utils.findRequiredViewAsType(source, R.id.book_option_delete_notes, "field 'bookOptionDeleteNotes'", CheckBox.class);
    target.annotationOptionKeepHighlight = Utils.findRequiredViewAsType(source, R.id.annotation_option_keep_highlight, "field 'annotationOptionKeepHighlight'", CheckBox.class);
    target.bookOptionsArea = Utils.findRequiredView(source, R.id.book_options_area, "field 'bookOptionsArea'");
    target.annotationsOptionsArea = Utils.findRequiredView(source, R.id.annotations_options_area, "field 'annotationsOptionsArea'");
  }

  @Override
  @CallSuper
  public void unbind() {
    DeleteDocumentsDialog target = this.target;
    // Guards against a second unbind, which would otherwise silently null fields that might have
    // been bound again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so this binding keeps no reference to the dialog after unbind.
    this.target = null;

    // Nulling each view releases the dialog's hold on the inflated layout; any later access to
    // these fields in the dialog would throw NullPointerException.
    target.cloudArea = null;
    target.cloudAreaTitle = null;
    target.cloudDocumentsList = null;
    target.cloudOptionsRadioGroup = null;
    target.radioButtonArchive = null;
    target.radioButtonRemoveFromCloudOnly = null;
    target.radioButtonRemoveEverywhere = null;
    target.localArea = null;
    target.localAreaTitle = null;
    target.localDocumentsList = null;
    target.bookOptionDeleteFile = null;
    target.bookOptionDeleteNotes = null;
    target.annotationOptionKeepHighlight = null;
    target.bookOptionsArea = null;
    target.annotationsOptionsArea = null;
  }
}
