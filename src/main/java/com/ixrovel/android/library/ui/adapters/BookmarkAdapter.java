/*
 * Binds bookmark annotations into notebook list rows, using the fixed bookmark layout. Each row
 * shows the owner's avatar only for annotations that are not local, and a title made from the
 * label or, failing that, the creation date. A click on a row finds the annotation behind the view
 * and passes it to the NoteFilter given at construction.
 */
package com.ixrovel.android.library.ui.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hw.cookie.common.functions.FormatSupplier;
import com.hw.cookie.ebookreader.model.Annotation;
import com.ixrovel.android.cloud.avatar.AvatarLoader;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.library.view.SelectionHandler;
import com.ixrovel.android.reader.presenters.AnnotationPresenter;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.notes.NoteFilter;
import com.ixrovel.cloud.share.CloudShareService;
import com.ixrovel.cloud.share.GroupMember;
import com.ixrovel.library.helpers.AnnotationHelper;
import com.ixrovel.utils.DateFormatter;

import java.util.List;

import org.apache.commons.lang.StringUtils;
public final class BookmarkAdapter extends AnnotationListAdapter {
    /**
     * Receives the clicked bookmark annotations.
     */
    private final NoteFilter actions;

    public BookmarkAdapter(FormatSupplier<SelectionHandler<Annotation>> formatSupplier, ActivityWrapper activityWrapper, AnnotationPresenter annotationPresenter, NoteFilter noteFilter, int i, List<Annotation> list, CloudShareService cloudShareService) {
        super(formatSupplier, activityWrapper, annotationPresenter, noteFilter, R.layout.notebook_list_item_bookmark, list, cloudShareService);
        this.actions = noteFilter;
    }

    @Override
    protected final void populateViewHolder(Annotation annotation, AnnotationViewHolder annotationViewHolder) {
        // The avatar starts hidden and the owner's avatar is loaded into it, with defaultAvatar as
        // the fallback. setShown then shows it only for remote annotations.
        ViewUtils.setGone(annotationViewHolder.avatarIcon);

        ImageView avatarIcon = annotationViewHolder.avatarIcon;
        GroupMember member = cloudShare.getMember(annotation.ownerId);

        AvatarLoader.getInstance().loadAvatar(member, avatarIcon, this.defaultAvatar);

        boolean isLocal = AnnotationHelper.isLocal(annotation);
        boolean isRemote = !isLocal;

        ViewUtils.setShown(avatarIcon, isRemote);
        if (annotationViewHolder.titleView != null) {
            // True when there is text to show, meaning a non-empty label or a creation date. For
            // example, with an empty label and no date, the text is "" and the title view is
            // hidden.
            final boolean z = (annotation.getTitle() != null && !"".equals(annotation.getTitle())) || annotation.getCreationDate() != null;
            TextView textView = annotationViewHolder.titleView;
            final Context context = this.context;
            // Shows the label, or the date when there is no label
            textView.setText(!StringUtils.isEmpty(annotation.getTitle()) ? annotation.getTitle() : annotation.getCreationDate() != null ? DateFormatter.format(context, annotation.getCreationDate()).toString() : "");

            ViewUtils.setShown(annotationViewHolder.titleView, z);
        }
    }

    @Override
    protected final View.OnClickListener getClickListener() {
        return new BookmarkClickListener();
    }

    /**
     * Reads the annotation from the clicked view and forwards it to the NoteFilter.
     */
    private final class BookmarkClickListener implements View.OnClickListener {
        private BookmarkClickListener() {
        }

        @Override
        public final void onClick(View view) {
            Annotation annotation = AnnotationListAdapter.getAnnotationFromView(view);
            BookmarkAdapter.this.actions.onItemClicked(annotation);
        }
    }
}
