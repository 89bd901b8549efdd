/*
 * Holds the views of one note row, all optional, and the note shown in it; the adapter's binding
 * code fills them. Taps and menu actions go back through noteItemAdapter, which supplies the click
 * handling, the note renderer, the host activity and the optional itemActions callback. The row
 * menu is assembled from the protected menu helpers, and this base offers only deletion.
 */
package com.ixrovel.android.library.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.notebook.model.ContentType;
import com.ixrovel.android.library.activities.LibraryActivity2;
import com.ixrovel.android.library.services.AnnotationDeleter;
import com.ixrovel.android.library.view.HighlightTextView;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.multiselect.recycler.selection.MultiSelectionManager;

import java.util.Collections;
import java.util.List;

/**
 * A note's row (notebook, reader's notes panel): its title and date, the highlighted text, its
 * content or sketch, its comments, tags and cloud state. Every view is optional; a tap opens the
 * note.
 */
public class NoteViewHolder extends ViewHolder {
    /** The note shown, set on each bind. */
    public Annotation note;
    /** Whether the note can be commented (it is shared). */
    public boolean isCommentEnabled;
    /**
     * Kept with its concrete type, because the base holder only gets a raw RecyclerView.Adapter
     * while these actions need noteRenderer, activity, itemActions and onClick.
     */
    protected final NoteListAdapter noteItemAdapter;

    public TextView titleView;
    public TextView subtitleView;
    public ImageView avatarView;
    public View blocItem;
    public TextView bookHeaderSeparator;
    public View separator;
    public View smallSeparator;
    public TextView noteContents;
    public TextView nbComments;
    public HighlightTextView highlightedText;
    public View highlightedTextArea;
    public View bubbleAndSharingArea;
    public ImageView bubbleView;
    public ImageView dicoTypeIcon;
    public ImageView sketchNoteThumbnail;
    public ImageView sketchNoteThumbnailBig;
    public TextView tagsView;
    public TextView collectionsView;
    public TextView shareView;
    public TextView cloudStatusView;
    public ArcProgress arcProgress;

    @SuppressWarnings("unchecked")
    public NoteViewHolder(NoteListAdapter adapter, LibraryActivity2 host, View itemView, MultiSelectionManager selection) {
        super((RecyclerView.Adapter) adapter, host, itemView, selection);
        this.noteItemAdapter = adapter;
    }

    /** @return the note shown */
    public final Annotation getDocument() {
        return note;
    }

    @Override
    public void viewClicked(View clickedView) {
        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being removed
        // or before layout; it is passed on unchanged.
        noteItemAdapter.onClick(getAdapterPosition());
    }

    /** In the cover grids the rows lose their separators and book headers. */
    public void applyThumbnailMode() {
        ViewUtils.setGone(separator);
        ViewUtils.setGone(smallSeparator);
        ViewUtils.setGone(bookHeaderSeparator);
    }

    /** The row's menu in the notebook: delete. */
    @Override
    protected void populateMenuItems(List<MenuEntry> menuItems) {
        addDeleteMenuItem(menuItems);
    }

    /** Adds the menu entry editing the note's tags. */
    protected final void addTagMenuItem(List<MenuEntry> menuItems) {
        // The lambdas read the note field when the entry is chosen, not when it is built, so they
        // act on the note bound at that moment.
        menuItems.add(new MenuEntry(context, R.string.tag_action_label, 0, item -> {
            // Whatever the edit changed, the callback redraws the whole list rather than this one
            // row.
            noteItemAdapter.noteRenderer.editMetadata(note, TypeMetadata.TAG, changed -> noteItemAdapter.notifyDataSetChanged());
            return true;
        }));
    }

    /** Adds the menu entry putting the note in collections. */
    protected final void addCollectionMenuItems(List<MenuEntry> menuItems) {
        menuItems.add(new MenuEntry(context, R.string.collections_label, 0, item -> {
            // The renderer gets this row's collectionsView, which may be null where the layout
            // lacks it, together with the annotation store from the activity's library component.
            noteItemAdapter.noteRenderer.chooseCollection(note, noteItemAdapter.activity.getLibraryComponent().getAnnotationStore(), collectionsView);
            return true;
        }));
    }

    /** Adds the menu entry deleting the note (after a confirmation). */
    protected final void addDeleteMenuItem(List<MenuEntry> menuItems) {
        menuItems.add(new MenuEntry(context, R.string.delete_label, R.drawable.toolbar_delete, item -> {
            // Deletion goes through AnnotationDeleter with a one-note set. Its callback redraws
            // the list and reports the note to itemActions only when that is set.
            new AnnotationDeleter(noteItemAdapter.activity, null, request -> {
                noteItemAdapter.notifyDataSetChanged();
                if (noteItemAdapter.itemActions != null) {
                    noteItemAdapter.itemActions.onItemRemoved(note);
                }
            }).delete(Collections.singleton(note));
            return true;
        }));
    }

    /** Opens the note's details with its comments. */
    protected void openCommentAnnotation(Annotation annotation) {
        noteItemAdapter.openAnnotationComments(annotation, true);
    }

    /** Shows whether the note has comments through the color of its bubble. */
    public void updateBubbleColor(boolean isCommented) {
        // A commented note gets the separatorBg theme color, any other note the trackBgColor.
        colorizeBubbleView(isCommented, R.attr.separatorBg, R.attr.trackBgColor);
    }

    /** Tints the comment bubble with the theme color of one attribute or the other. */
    protected final void colorizeBubbleView(boolean isCommented, int commentedColorAttr, int defaultColorAttr) {
        if (bubbleView != null) {
            // Rows without a bubble view are left untouched. The color is resolved from the
            // holder's context theme on each call.
            ViewUtils.tint(bubbleView, ViewUtils.getColorFromAttr(context, isCommented ? commentedColorAttr : defaultColorAttr));
        }
    }

    /** @return the icon of the "open" entry of a note of that content */
    protected static int getOpenDrawableFor(ContentType contentType) {
        // Only SKETCH gets the graphical-note icon; every other content type, null included, gets
        // the written-note icon.
        return contentType == ContentType.SKETCH ? R.drawable.toolbar_add_graphical_note : R.drawable.toolbar_add_written_note;
    }
}
