/*
 * Contract through which the cloud file downloads save an annotation and ask whether any of its
 * files still waits for a transfer.
 */
package com.hw.cookie.ebookreader.store;

import com.hw.cookie.ebookreader.model.Annotation;

/** The annotations as the cloud file downloads see them. */
public interface AnnotationStore {

    Annotation save(Annotation annotation);

    /** True when none of the annotation's files waits for an upload or a download. */
    boolean isFullySynced(Annotation annotation);
}
