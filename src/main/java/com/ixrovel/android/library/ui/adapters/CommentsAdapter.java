/*
 * Shows a tree of comments in a RecyclerView. Each row shows the comment's text, the owner's
 * avatar and name, and the creation date. A row can switch into an in-place editor with cancel and
 * submit buttons. Holders are bound with ButterKnife and always start in display mode. The cancel
 * and submit listeners call back into cancelEdit and saveComment, which switch the holder back to
 * display mode. saveComment also stores the new text through the annotation service.
 */
package com.ixrovel.android.library.ui.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.hw.cookie.document.model.Comment;
import com.hw.cookie.document.service.DocumentService;
import com.hw.cookie.ebookreader.model.Annotation;
import com.ixrovel.android.cloud.avatar.AvatarLoader;
import com.ixrovel.android.library.model.CommentTreeItem;
import com.ixrovel.android.utils.RecyclerTreeAdapter;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.share.CloudShareService;
import com.ixrovel.cloud.share.GroupMember;
import com.ixrovel.utils.DateFormatter;

public final class CommentsAdapter extends RecyclerTreeAdapter {

	public interface CommentEditListener {
		void onCommentSaved();
	}

	private final LayoutInflater inflater;
	private final Context context;
	private final CloudShareService shareService;
	final DocumentService<Annotation> annotations;

	final CommentEditListener listener;

	/**
	 * Shows the editor group or the display group, never both. Both text views are always reset
	 * from comment.text, so leaving edit mode without saving drops the typed text.
	 */
	protected static void setEditMode(boolean editMode, CommentViewHolder holder) {
		Comment comment = holder.treeComment.comment;
		ViewUtils.setVisible(holder.commentTextEdit, editMode);
		ViewUtils.setVisible(holder.detailedView, editMode);

		ViewUtils.setVisible(holder.text, !editMode);
		ViewUtils.setVisible(holder.mOverFlowBtn, !editMode);
		ViewUtils.setVisible(holder.created, !editMode);
		ViewUtils.setVisible(holder.owner, !editMode);
		ViewUtils.setVisible(holder.separator, !editMode);
		holder.text.setText(Html.fromHtml(comment.text));
		holder.commentTextEdit.setText(Html.fromHtml(comment.text));
	}

	public CommentsAdapter(Context context, CloudShareService shareService, DocumentService<Annotation> annotations, CommentTreeItem rootItem, CommentEditListener listener) {
		// The root item is passed as both the tree root and the selected item, and the tree starts
		// expanded.
		super(rootItem, rootItem, true);
		this.context = context;
		this.shareService = shareService;
		this.annotations = annotations;
		this.listener = listener;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public final long getItemId(int position) {
		CommentTreeItem item = (CommentTreeItem) getItemAt(position);
		return item.getId();
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.list_comment_item, parent, false);
		// The holder's views start out null; they are filled in by ButterKnife.bind on the next
		// line.
		CommentViewHolder viewHolder = new CommentViewHolder(this, null, view, null);
		ButterKnife.bind(viewHolder, view);
		return viewHolder;
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		CommentViewHolder cViewHolder = (CommentViewHolder) viewHolder;
		CommentTreeItem treeItem = (CommentTreeItem) getItemAt(position);
		Comment comment = treeItem.comment;
		cViewHolder.treeComment = treeItem;
		// Recycled holders may still be in edit mode, so each bind first returns to display mode
		// for the new comment.
		setEditMode(false, cViewHolder);

		GroupMember member = shareService.getMember(comment.ownerId);

		ImageView avatarImage = cViewHolder.avatar;
		Rect image_size = ViewUtils.getViewBounds(avatarImage);
		Drawable errorIcon = AppCompatResources.getDrawable(avatarImage.getContext(), R.drawable.default_avatar_icon);
		AvatarLoader.loadAvatarIntoView(avatarImage.getContext(), member, avatarImage, errorIcon, image_size);

		EditText editText = cViewHolder.commentTextEdit;
		CommentTreeItem commentTreeItem = cViewHolder.treeComment;
		ViewUtils.setVisible(editText, false);

		// A missing member counts as the current user, so getDisplayName is only reached for a
		// known other member; only the user's own comments show the overflow button.
		boolean isMe = member == null || member.isMe();

		String owner = isMe ? context.getString(R.string.me) : member.getDisplayName();

		ViewUtils.setVisibleOrHidden(cViewHolder.mOverFlowBtn, isMe);
		cViewHolder.owner.setText(owner);

		// A null date or one at epoch zero shows an empty string instead of a formatted date.
		String date = comment.creationDate != null && comment.creationDate.getTime() != 0 ? DateFormatter.formatDate(context, comment.creationDate) : "";
		cViewHolder.created.setText(date);

		// New listeners are created on every bind so they hold this row's current comment and
		// holder.
		ViewUtils.setClickListener(cViewHolder.cancel, new CancelCommentEditListener(this, cViewHolder));
		ViewUtils.setClickListener(cViewHolder.submit, new SubmitCommentListener(this, comment, cViewHolder));
	}

	final void saveComment(Comment comment, CommentViewHolder viewHolder) {
		// The text is stored as the edit field's plain string. It must be assigned before
		// setEditMode, because that method redraws both views from comment.text.
		comment.text = viewHolder.commentTextEdit.getText().toString();
		annotations.updateComment(comment);
		setEditMode(false, viewHolder);
	}

	final void cancelEdit(CommentViewHolder viewHolder) {
		setEditMode(false, viewHolder);
	}
}
