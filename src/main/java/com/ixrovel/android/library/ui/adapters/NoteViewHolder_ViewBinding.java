/*
 * ButterKnife binding for NoteViewHolder. It fills the holder's view fields from the row view and
 * clears them again on unbind. The superclass constructor runs first, so the base document fields
 * are bound before the note fields. Required lookups throw if the layout lacks the id, optional
 * ones leave the field null, and the two separators use plain findViewById, so they may also be
 * null. unbind can run only once: a second call throws IllegalStateException. It clears this
 * class's fields before delegating to the superclass.
 */
package com.ixrovel.android.library.ui.adapters;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.google.android.gms.R;
import com.ixrovel.android.adapters.DocumentViewHolder_ViewBinding;
import com.ixrovel.android.library.view.HighlightTextView;

public class NoteViewHolder_ViewBinding extends DocumentViewHolder_ViewBinding {
    /**
     * Held so unbind can clear the same holder; it is set to null on the first unbind to detect a
     * second call.
     */
    private NoteViewHolder target;

    @UiThread
    public NoteViewHolder_ViewBinding(NoteViewHolder target, View source) {
        super(target, source);
        this.target = target;
        target.titleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'titleView'", TextView.class);
        target.subtitleView = Utils.findRequiredViewAsType(source, R.id.date, "field 'subtitleView'", TextView.class);
        target.avatarView = Utils.findOptionalViewAsType(source, com.ixrovel.assimil.de.en_uk.german.R.id.avatar, "field 'avatarView'", ImageView.class);
        target.blocItem = Utils.findRequiredView(source, com.ixrovel.assimil.de.en_uk.german.R.id.book_bloc_item_list, "field 'blocItem'");
        target.bookHeaderSeparator = Utils.findOptionalViewAsType(source, com.ixrovel.assimil.de.en_uk.german.R.id.book_separator, "field 'bookHeaderSeparator'", TextView.class);
        // Looked up without the required check, so layouts without a separator give null instead
        // of failing.
        target.separator = source.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.separator);
        target.noteContents = Utils.findRequiredViewAsType(source, com.ixrovel.assimil.de.en_uk.german.R.id.note_contents, "field 'noteContents'", TextView.class);
        target.nbComments = Utils.findOptionalViewAsType(source, com.ixrovel.assimil.de.en_uk.german.R.id.nb_comments, "field 'nbComments'", TextView.class);
        target.highlightedText = Utils.findRequiredViewAsType(source, com.ixrovel.assimil.de.en_uk.german.R.id.highlighted_text, "field 'highlightedText'", HighlightTextView.class);
        target.highlightedTextArea = Utils.findRequiredView(source, com.ixrovel.assimil.de.en_uk.german.R.id.highlighted_text_area, "field 'highlightedTextArea'");
        target.bubbleAndSharingArea = Utils.findRequiredView(source, com.ixrovel.assimil.de.en_uk.german.R.id.bubble_and_sharing_area, "field 'bubbleAndSharingArea'");
        target.bubbleView = Utils.findRequiredViewAsType(source, com.ixrovel.assimil.de.en_uk.german.R.id.bubble, "field 'bubbleView'", ImageView.class);
        // Also optional by plain lookup; code using smallSeparator must allow for null.
        target.smallSeparator = source.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.description_separator);
        target.dicoTypeIcon = Utils.findRequiredViewAsType(source, com.ixrovel.assimil.de.en_uk.german.R.id.dico_type, "field 'dicoTypeIcon'", ImageView.class);
        target.sketchNoteThumbnail = Utils.findRequiredViewAsType(source, com.ixrovel.assimil.de.en_uk.german.R.id.sketch_note_thumbnail, "field 'sketchNoteThumbnail'", ImageView.class);
        target.sketchNoteThumbnailBig = Utils.findOptionalViewAsType(source, com.ixrovel.assimil.de.en_uk.german.R.id.sketch_note_thumbnail_big, "field 'sketchNoteThumbnailBig'", ImageView.class);
    }

    @Override
    public void unbind() {
        NoteViewHolder target = this.target;
        // Guards against a second unbind, which would otherwise clear fields of a holder that is
        // already detached.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleView = null;
        target.subtitleView = null;
        target.avatarView = null;
        target.blocItem = null;
        target.bookHeaderSeparator = null;
        target.separator = null;
        target.noteContents = null;
        target.nbComments = null;
        target.highlightedText = null;
        target.highlightedTextArea = null;
        target.bubbleAndSharingArea = null;
        target.bubbleView = null;
        target.smallSeparator = null;
        target.dicoTypeIcon = null;
        target.sketchNoteThumbnail = null;
        target.sketchNoteThumbnailBig = null;

        // Called last so the base bindings are released after this class's own fields.
        super.unbind();
    }
}
