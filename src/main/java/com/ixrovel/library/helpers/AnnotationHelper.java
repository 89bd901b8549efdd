/*
 * Every permission check reduces to isMine, which compares the annotation's owner with the
 * signed-in account from SynchroConstants; the other names are aliases of it. isDisplayable stands
 * apart and filters out deleted notes and reading positions.
 */
package com.ixrovel.library.helpers;

import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.AnnotationKind;
import com.hw.cookie.synchro.model.SynchroConstants;

/**
 * What the user may do with an annotation: those written by other members (shared with the user)
 * are shown but can't be changed or removed.
 */
public final class AnnotationHelper {

    /**
     * Written on this account: no owner (made before any sign-in) or the signed-in account.
     */
    public static boolean isMine(Annotation annotation) {
        Integer owner = annotation.ownerId;
        // Null and 0 both count as ownerless, so notes made before sign-in stay editable; an owner
        // of 42 is mine only while account 42 is signed in.
        return owner == null || owner == 0 || owner == SynchroConstants.getInstance().id;
    }

    public static boolean isOwnedByCurrentUser(Annotation annotation) {
        return isMine(annotation);
    }

    /** Written here, not received from another member (whose avatar is then shown). */
    public static boolean isLocal(Annotation annotation) {
        return isMine(annotation);
    }

    public static boolean isEditable(Annotation annotation) {
        // Only isEditable and isDisplayable take a null annotation and return false for it.
        return annotation != null && isMine(annotation);
    }

    public static boolean isRemovable(Annotation annotation) {
        return isMine(annotation);
    }

    /** Listed in the notebook: not deleted, and no reading position. */
    public static boolean isDisplayable(Annotation annotation) {
        return annotation != null && !annotation.isDeleted() && annotation.type != AnnotationKind.POSITION.id;
    }

    private AnnotationHelper() {
    }
}
