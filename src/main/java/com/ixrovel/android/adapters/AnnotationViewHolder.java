/*
 * Binds one note to the views of its details screen. mapViews must run first and looks up every
 * view by id; bindAnnotation then fills those views through the AnnotationPresenter, which does
 * the save, date, highlight and comments work, and wires each button to a listener that receives
 * this holder. Two flags fixed at construction steer what is shown: commentMode picks between an
 * open comment form and an add button, and fromReader changes what opening the note does. Delete
 * and action visibility also depend on readOnly from the base holder and on whether the note has
 * an id.
 */
package com.ixrovel.android.adapters;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hw.cookie.dictionary.model.Dictionary;
import com.hw.cookie.document.service.DocumentCallback;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.notebook.model.ContentType;
import com.ixrovel.android.library.services.AnnotationDeleter;
import com.ixrovel.android.library.services.DocumentDeleter;
import com.ixrovel.android.library.view.HighlightTextView;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

import io.reactivex.functions.Consumer;

/**
 * The views of a note's details screen: its title and text (editable, saved by the save button),
 * its highlight, its sketch, and its comments with the form to add one.
 */
public final class AnnotationViewHolder extends DocumentItemHolder {
    /**
     * Set only in the constructor and read by startOpen.
     */
    private final boolean fromReader;
    /**
     * Read by bindAnnotation when choosing between the comment form and the add-comment button.
     */
    private final boolean commentMode;

    /**
     * The view fields below are filled by mapViews; each stays null until it runs, or when the
     * layout has no view with that id.
     */
    public EditText titleEdit;
    public EditText noteEdit;
    public Button saveButton;
    public TextView dateView;
    public HighlightTextView highlightView;
    public View highlightArea;
    public ImageView sketchImage;
    public View sketchContainer;
    public RecyclerView commentsList;
    public TextView commentCountView;
    public View commentForm;
    public EditText commentEdit;
    public View addCommentButton;
    public Button submitButton;
    public View cancelCommentButton;

    /**
     * @param fromReader whether the screen was opened from the reader (the note is then not opened
     *            in the reader again)
     * @param commentMode whether the comment form is open at once
     */
    public AnnotationViewHolder(boolean fromReader, boolean commentMode, Annotation document, BookInfos bookInfos,
                                DocumentCallback<Annotation> annotationStore) {
        super(document, bookInfos, annotationStore, false);
        this.fromReader = fromReader;
        this.commentMode = commentMode;
    }

    @Override
    public void mapViews(View itemView) {
        // Maps the base holder's views before this holder's own.
        super.mapViews(itemView);
        titleEdit = (EditText) itemView.findViewById(R.id.annotation_title);
        noteEdit = (EditText) itemView.findViewById(R.id.annotation_text);
        saveButton = (Button) itemView.findViewById(R.id.save_annotation);
        dateView = (TextView) itemView.findViewById(R.id.date);
        highlightView = (HighlightTextView) itemView.findViewById(R.id.highlighted_text);
        highlightArea = itemView.findViewById(R.id.highlighted_text_area);
        sketchImage = (ImageView) itemView.findViewById(R.id.sketch_note_thumbnail);
        sketchContainer = itemView.findViewById(R.id.sketch_container);
        commentsList = (RecyclerView) itemView.findViewById(R.id.list_view);
        commentCountView = (TextView) itemView.findViewById(R.id.nb_comments);
        commentForm = itemView.findViewById(R.id.comment_form);
        commentEdit = (EditText) itemView.findViewById(R.id.comment_edit);
        addCommentButton = itemView.findViewById(R.id.add_comment);
        submitButton = (Button) itemView.findViewById(R.id.submit_comment);
        cancelCommentButton = itemView.findViewById(R.id.cancel_btn);
    }

    /** Shows the note in the views mapped by {@link #mapViews}; the layout may lack any of them. */
    public void bindAnnotation(AnnotationPresenter presenter) {
        // The constructor takes an Annotation as document, so this cast holds for what it passes
        // to the base holder.
        Annotation annotation = (Annotation) document;
        if (openButton != null) {
            // Calls the base binding directly, because the override below routes back into
            // bindAnnotation and would recurse without end.
            super.bindPresenter(presenter);
        }
        ViewUtils.setText(titleEdit, annotation.getTitle());
        // Only a text note's text is edited here.
        ViewUtils.setVisibleOrGone(noteEdit, annotation.getContentType() == ContentType.TEXT);
        ViewUtils.setText(noteEdit, annotation.content);
        if (saveButton != null) {
            // Hands over the edit views themselves, not their text at bind time, so each click
            // passes what is typed at that moment.
            saveButton.setOnClickListener(view -> presenter.saveAnnotation(annotation, titleEdit, noteEdit));
        }
        ViewUtils.setVisibleOrGone(deleteButton, isDeleteVisible());
        // The listener is attached whether or not the button is visible.
        ViewUtils.setOnClickListener(deleteButton, new DeleteClickListener(this, presenter));
        if (dateView != null) {
            presenter.bindCreationDate(annotation, dateView);
        }
        // Called even when there is no highlight view; its result is used only by the highlight
        // binding below.
        Dictionary dictionary = presenter.bindDictionary(annotation, null, null, null, null);
        if (highlightView != null && highlightArea != null) {
            presenter.bindHighlight(highlightView, highlightArea, highlightArea, annotation, dictionary);
        }
        ViewUtils.setVisibleOrGone(sketchContainer, annotation.getContentType() == ContentType.SKETCH);
        // A note not saved yet has no discussion.
        boolean saved = annotation.id != null;
        // The layout manager is set on every bind, before the adapter, since a RecyclerView lays
        // out nothing without one.
        if (commentsList != null && saved) {
            commentsList.setLayoutManager(new LinearLayoutManager(commentsList.getContext()));
            presenter.bindAdapter(annotation, commentsList, commentCountView, commentForm);
            presenter.showCount(annotation, commentCountView, true, commentsList, commentForm);
        }
        ViewUtils.setVisibleOrGone(commentCountView, saved);
        // For a saved note, commentMode true shows the form and hides the add button, and false
        // does the reverse; an unsaved note hides both, along with the count.
        ViewUtils.setVisibleOrGone(commentForm, saved && commentMode);
        ViewUtils.setVisibleOrGone(addCommentButton, saved && !commentMode);
        // The three comment listeners are attached regardless of visibility, and each receives
        // this holder.
        ViewUtils.setOnClickListener(addCommentButton, new CommentEditClickListener(this));
        ViewUtils.setOnClickListener(submitButton, new SaveCommentClickListener(this, presenter));
        ViewUtils.setOnClickListener(cancelCommentButton, new ClearSearchClickListener(this));
    }

    @Override
    public void bindPresenter(DocumentViewBinder presenter) {
        // Routes the base class's binding entry to bindAnnotation; a presenter that is not an
        // AnnotationPresenter fails this cast.
        bindAnnotation((AnnotationPresenter) presenter);
    }

    @Override
    protected DocumentDeleter createDeleteTask(DocumentViewBinder presenter, Runnable onComplete, Consumer onDeleteListener) {
        // Deletion goes through AnnotationDeleter on the presenter's activity, with onComplete and
        // onDeleteListener passed on unchanged.
        return new AnnotationDeleter(presenter.activity, onComplete, onDeleteListener);
    }

    /** Opens the note in its book's reader, unless the screen was opened from that reader. */
    @Override
    protected void startOpen(DocumentViewBinder presenter) {
        if (fromReader) {
            // Finishing the activity goes back, instead of opening the reader a second time.
            presenter.activity.finish();
        } else {
            ((AnnotationPresenter) presenter).navigateToAnnotation((Annotation) document, bookInfos);
        }
    }

    @Override
    protected boolean isActionsVisible() {
        // Only readOnly decides here, whereas delete also needs a saved note.
        return !readOnly;
    }

    @Override
    protected boolean isDeleteVisible() {
        // An unsaved note (id null) shows no delete button, even when it is editable.
        return !readOnly && ((Annotation) document).id != null;
    }
}
