/*
 * Extends the base holder's binding. super binds the base ViewHolder fields first, then the two
 * text views are looked up, each left null when its id is absent from the row.
 */
package com.ixrovel.android.library.ui.adapters;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.ixrovel.assimil.de.en_uk.german.R;

/**
 * Binds the name and folder views of a scanned file's row.
 */
public class FileViewHolder_ViewBinding extends ViewHolder_ViewBinding {
  private FileViewHolder target;

  @UiThread
  public FileViewHolder_ViewBinding(FileViewHolder target, View source) {
    super(target, source);
    this.target = target;
    target.filenameView = Utils.findOptionalViewAsType(source, R.id.filename, "field 'filenameView'", TextView.class);
    target.folderView = Utils.findOptionalViewAsType(source, R.id.filepath, "field 'folderView'", TextView.class);
  }

  @Override
  public void unbind() {
    FileViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.filenameView = null;
    target.folderView = null;
    // The subclass fields are cleared before super.unbind clears the base fields; a second call
    // throws here before reaching super.
    super.unbind();
  }
}
