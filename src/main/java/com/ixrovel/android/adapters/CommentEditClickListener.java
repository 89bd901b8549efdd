/*
 * Click handler that opens an annotation's comment form. It shows the form and hides the
 * add-comment button. When both the edit field and the submit button exist, it also enables submit
 * only if text is present and focuses the field.
 */
package com.ixrovel.android.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixrovel.util.StringUtils;
import com.ixrovel.android.utils.ViewUtils;

final class CommentEditClickListener implements View.OnClickListener {
  private final AnnotationViewHolder holder;

  @Override
  public final void onClick(View view) {
    AnnotationViewHolder viewHolder = holder;
    EditText commentEdit = viewHolder.commentEdit;
    Button submitButton = viewHolder.submitButton;
    if (submitButton != null && commentEdit != null) {
      String commentText = commentEdit.getText().toString();
      // An empty field leaves submit disabled: isEmpty gives true, so setEnabled(false).
      submitButton.setEnabled(!StringUtils.isEmpty(commentText));
      commentEdit.requestFocus();
    }
    ViewUtils.setVisible(viewHolder.commentForm);
    ViewUtils.setGone(viewHolder.addCommentButton);
  }

  CommentEditClickListener(AnnotationViewHolder holder) {
    this.holder = holder;
  }
}
