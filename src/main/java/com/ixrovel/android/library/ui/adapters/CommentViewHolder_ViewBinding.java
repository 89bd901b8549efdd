/*
 * Butter Knife binder for a comment row. The constructor looks up each view by id in the inflated
 * row and stores it in the holder's public field, and unbind later clears those fields. Every
 * lookup is optional, so a layout without one of the ids leaves that field null instead of
 * failing, and code using the holder has to allow for that.
 */
package com.ixrovel.android.library.ui.adapters;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrovel.assimil.de.en_uk.german.R;

/**
 * Binds the views of a comment's row (list_comment_item); the edit form's buttons are the
 * buttons' row.
 */
public class CommentViewHolder_ViewBinding implements Unbinder {
  private CommentViewHolder target;

  @UiThread
  public CommentViewHolder_ViewBinding(CommentViewHolder target, View source) {
    this.target = target;
    target.avatar = Utils.findOptionalViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.owner = Utils.findOptionalViewAsType(source, R.id.username, "field 'owner'", TextView.class);
    target.created = Utils.findOptionalViewAsType(source, R.id.date, "field 'created'", TextView.class);
    target.text = Utils.findOptionalViewAsType(source, R.id.note_contents, "field 'text'", TextView.class);
    target.commentTextEdit = Utils.findOptionalViewAsType(source, R.id.input_text, "field 'commentTextEdit'", EditText.class);
    target.cancel = Utils.findOptionalViewAsType(source, R.id.cancel_btn, "field 'cancel'", Button.class);
    target.submit = Utils.findOptionalViewAsType(source, R.id.ok_btn, "field 'submit'", Button.class);
    target.mOverFlowBtn = Utils.findOptionalViewAsType(source, R.id.more_btn, "field 'mOverFlowBtn'", ImageButton.class);
    // The buttons' container is not looked up by id but taken as the cancel button's parent, so
    // moving cancel_btn in the layout changes which view this is; it stays null when there is no
    // cancel button.
    target.detailedView = target.cancel != null ? (View) target.cancel.getParent() : null;
    if (target.mOverFlowBtn != null) {
      target.mOverFlowBtn.setOnClickListener(target);
    }
  }

  @Override
  public void unbind() {
    CommentViewHolder target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.avatar = null;
    target.owner = null;
    target.created = null;
    target.text = null;
    target.commentTextEdit = null;
    target.cancel = null;
    target.submit = null;
    target.mOverFlowBtn = null;
    target.detailedView = null;
  }
}
