/*
 * Records on the drawing activity whether the current user owns the annotation and, for someone
 * else's annotation, appends the sharer's display name to the activity title.
 */
package com.ixrovel.android.notes.activities;

import com.hw.cookie.ebookreader.model.Annotation;
import com.ixrovel.cloud.share.GroupMember;
import com.ixrovel.library.helpers.AnnotationHelper;

final class AnnotationTitleUpdater implements Runnable {
	private final DrawNoteActivity activity;
	private final Annotation annotation;

	@Override
	public void run() {
		// The ownership flag is stored before the title check, so it is set even when no suffix is
		// added.
		activity.ownedByUser = AnnotationHelper.isOwnedByCurrentUser(annotation);
		if (!activity.ownedByUser) {
			if (annotation.ownerId != null) {
				final GroupMember annotationSharer = activity.groupMembers.getMember(annotation.ownerId);
				// Nothing is appended when the owner id is not found in the group member list;
				// otherwise the title becomes "<title> (<name>)".
				if (annotationSharer != null)
					activity.title += " (" + annotationSharer.getDisplayName() + ")";
			}
		}
	}

	AnnotationTitleUpdater(DrawNoteActivity activity, Annotation annotation) {
		this.activity = activity;
		this.annotation = annotation;
	}
}
