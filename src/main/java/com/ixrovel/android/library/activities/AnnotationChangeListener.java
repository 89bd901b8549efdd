/*
 * Callback taking any number of annotations in one call; implementers receive them as an array.
 */
package com.ixrovel.android.library.activities;

import com.hw.cookie.ebookreader.model.Annotation;

/**
 * Told when notes were added, changed or removed, so that a screen listing them shows them again.
 */
public interface AnnotationChangeListener {
    void onAnnotationsChanged(Annotation... annotations);
}
