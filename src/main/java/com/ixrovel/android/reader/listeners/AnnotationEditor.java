/*
 * Pairs the annotation presenter used for an edit with the action to run afterwards; both are
 * fixed at construction, and the class is visible only inside this package.
 */
package com.ixrovel.android.reader.listeners;

import com.ixrovel.android.reader.presenters.AnnotationPresenter;

/**
 * An annotation being edited from the reader (its tags): the presenter that stores it and what to
 * refresh once it changed.
 */
final class AnnotationEditor {
    final AnnotationPresenter presenter;
    final Runnable refreshAction;

    AnnotationEditor(AnnotationPresenter presenter, Runnable refreshAction) {
        this.presenter = presenter;
        this.refreshAction = refreshAction;
    }
}
