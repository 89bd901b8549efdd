/*
 * Saves the comment typed into an annotation's form and refreshes the comment list. On click it
 * hides the form and restores the add-comment button. When the holder has an annotation, it then
 * records a synchro document for it, stores a comment tied to the current account, and rebinds the
 * list and the count through the presenter. The edit field is cleared in every case.
 */
package com.ixrovel.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hw.cookie.document.model.Comment;
import com.hw.cookie.document.model.CommentType;
import com.hw.cookie.document.model.SynchroDocument;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.synchro.model.SynchroState;
import com.hw.cookie.synchro.model.SynchroType;
import com.ixrovel.android.utils.ViewUtils;

final class SaveCommentClickListener implements View.OnClickListener {
  private final AnnotationViewHolder holder;
  private final AnnotationPresenter adapter;

  @Override
  public final void onClick(View view) {
    AnnotationViewHolder viewHolder = holder;
    AnnotationPresenter adapter = this.adapter;
    ViewUtils.setGone(viewHolder.commentForm);
    ViewUtils.setVisible(viewHolder.addCommentButton);
    Annotation annotation = (Annotation) viewHolder.document;
    EditText commentEdit = viewHolder.commentEdit;
    RecyclerView commentsList = viewHolder.commentsList;
    TextView commentCountView = viewHolder.commentCountView;
    View commentForm = viewHolder.commentForm;
    if (annotation != null) {
      String commentTxt = commentEdit.getText().toString();
      SynchroDocument synchroDoc = new SynchroDocument(annotation.id, SynchroType.ANNOTATION);
      // The annotation's synchro record is marked SYNC and saved before the comment that refers to
      // it.
      synchroDoc.synchroState = SynchroState.SYNC;
      adapter.annotationRepository.saveSynchroDocument(synchroDoc);
      // The comment is attributed to the signed-in account, read from the presenter's cloud
      // service.
      Comment comment = new Comment(synchroDoc, Integer.valueOf(adapter.cloudService.getAccount().getAccountUuid()));
      comment.text = commentTxt;
      comment.type = CommentType.COMMENT;
      adapter.annotationRepository.saveComment(comment);
      // The list and the count are rebound after saving so the new comment appears at once.
      adapter.bindAdapter(annotation, commentsList, commentCountView, commentForm);
      adapter.showCount(annotation, commentCountView, true, commentsList, commentForm);
    }
    if (viewHolder.commentEdit != null) {
      viewHolder.commentEdit.setText("");
    }
  }

  SaveCommentClickListener(AnnotationViewHolder holder, AnnotationPresenter adapter) {
    this.holder = holder;
    this.adapter = adapter;
  }
}
