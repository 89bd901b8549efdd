/*
 * A pass-through so that sharing code asks the same ownership question as AnnotationHelper: an
 * annotation is owned when it has no owner or belongs to the signed-in account.
 */
package com.ixrovel.library.sharing;

import com.hw.cookie.ebookreader.model.Annotation;
import com.ixrovel.library.helpers.AnnotationHelper;

/**
 * Sharing rules of notes.
 */
public final class SharingUtils {

    /** See {@link AnnotationHelper#isOwnedByCurrentUser}. */
    public static boolean isOwnedByCurrentUser(Annotation annotation) {
        return AnnotationHelper.isOwnedByCurrentUser(annotation);
    }

    private SharingUtils() {
    }
}
