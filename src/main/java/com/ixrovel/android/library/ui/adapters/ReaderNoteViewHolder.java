/*
 * Note row for the reader's annotation panel, building its overflow menu from the active tab and
 * from the note's kind and state. populateMenuItems adds entries in a fixed order, and that order
 * is the order they appear. Go to appears on the note tab. Open or edit, and copy, appear on the
 * highlight tab. Annotate appears for editable highlights with no content, and listen appears for
 * any highlight. Tag and collection entries follow, then comment when comments are enabled, share
 * always, and delete last. Each entry's lambda acts on the holder's current note and returns true
 * to mark the click as handled.
 */
package com.ixrovel.android.library.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;

import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.Highlight;
import com.hw.cookie.notebook.model.ContentType;
import com.ixrovel.android.library.activities.LibraryActivity2;
import com.ixrovel.android.reader.presenters.AnnotationPresenter;
import com.ixrovel.android.reader.presenters.HighlightPresenter;
import com.ixrovel.android.reader.views.ReaderAnnotationsPanel;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.library.helpers.AnnotationHelper;
import com.ixrovel.notes.NoteFilter;
import com.multiselect.recycler.selection.MultiSelectionManager;

import java.util.List;

public class ReaderNoteViewHolder extends NoteViewHolder {
    private final AnnotationPresenter annotationPresenter;
    private final ReaderAnnotationsPanel.TabType tabType;
    private final NoteFilter annotationViewer;

    public ReaderNoteViewHolder(NoteListAdapter noteListAdapter, LibraryActivity2 activity, View anchor, MultiSelectionManager multiSelector, AnnotationPresenter annotationPresenter, ReaderAnnotationsPanel.TabType tabType, NoteFilter annotationViewer) {
        super(noteListAdapter, activity, anchor, multiSelector);
        this.annotationPresenter = annotationPresenter;
        this.tabType = tabType;
        this.annotationViewer = annotationViewer;
    }

    @Override
    protected Drawable getSelectionModeBackgroundDrawable(Context context) {
        // Overrides the base theme colour with a drawable resolved from a reader-specific
        // attribute; it uses only its parameter because it runs during the superclass constructor,
        // before this class's fields are set.
        return AppCompatResources.getDrawable(context, ViewUtils.resolveResourceId(context, R.attr.simple_list_background_reader_notes));
    }

    @Override
    public void populateMenuItems(List<MenuEntry> menuItems) {
        ContentType contentType = this.note.getContentType();
        // Fetched once while the menu is built; the listen and copy lambdas capture this instance.
        final HighlightPresenter highlightPresenter = this.annotationPresenter.getHighlightPresenter();
        boolean editable = AnnotationHelper.isEditable(this.note);

        if (this.tabType == ReaderAnnotationsPanel.TabType.NOTE) {
            menuItems.add(new MenuEntry(this.context, R.string.go_to_label, R.drawable.toolbar_go_to, menuItem -> {
                this.annotationPresenter.gotoAnnotation(this.note);
                return true;
            }));
        }

        if (!contentType.isEmpty() && this.tabType == ReaderAnnotationsPanel.TabType.HIGHLIGHT) {
            // Editable notes get an edit label and others an open label, while the icon depends on
            // the content type.
            menuItems.add(new MenuEntry(this.context, editable ? R.string.edit_label : R.string.open_label, getOpenDrawableFor(contentType), menuItem -> {
                noteItemAdapter.openAnnotation(note);
                return true;
            }));
        }

        // Offered only when the note has no content yet, so a highlight with text never gets a
        // second annotate entry.
        if (contentType.isEmpty() && this.note.isHighlight() && editable) {
            menuItems.add(new MenuEntry(this.context, R.string.annotate, R.drawable.toolbar_add_written_note, menuItem -> {
                this.noteItemAdapter.openAsText(note);
                return true;
            }));
        }

        if (this.note.isHighlight()) {
            menuItems.add(new MenuEntry(this.context, R.string.listen_label, R.drawable.toolbar_audio, menuItem -> {
                // The cast is safe because this entry is added only when isHighlight is true.
                highlightPresenter.postGotoHighlight((Highlight) this.note);
                return true;
            }));
        }

        addTagMenuItem(menuItems);
        addCollectionMenuItems(menuItems);

        if (this.isCommentEnabled) {
            menuItems.add(new MenuEntry(this.context, R.string.comment_label, R.drawable.ic_comment, menuItem -> {
                this.openCommentAnnotation(this.getDocument());
                return true;
            }));
        }

        menuItems.add(new MenuEntry(this.context, R.string.share_label, R.drawable.toolbar_share, menuItem -> {
            this.annotationPresenter.shareAnnotation(this.note);
            return true;
        }));

        // Copy needs all three conditions: the highlight tab, a highlight note and the presenter's
        // copy flag.
        if (tabType == ReaderAnnotationsPanel.TabType.HIGHLIGHT &&
            note.isHighlight() &&
                highlightPresenter.copyAllowed) {
            menuItems.add(new MenuEntry(this.context, R.string.copy_label, R.drawable.toolbar_copy, menuItem -> {
                highlightPresenter.postCopyText((Highlight) this.note);
                return true;
            }));
        }

        // Added after all other entries so delete always appears at the end of the menu.
        addDeleteMenuItem(menuItems);
    }

    @Override
    protected void openCommentAnnotation(Annotation annotation) {
        // Opens comments for the holder's own note, whatever annotation is passed in.
        this.noteItemAdapter.openAnnotationComments(this.note, true);
    }

    @Override
    public void updateBubbleColor(boolean isCommented) {
        // Uses reader panel colour attributes instead of the library ones.
        colorizeBubbleView(isCommented, R.attr.separatorBg, R.attr.readerPanelBg);
    }
}
