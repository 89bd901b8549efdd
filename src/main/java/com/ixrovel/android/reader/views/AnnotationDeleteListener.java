package com.ixrovel.android.reader.views;

import android.content.DialogInterface;

import com.hw.cookie.ebookreader.model.Annotation;

/**
 * Despite the delete name, the click only jumps to the annotation.
 */
final class AnnotationDeleteListener implements DialogInterface.OnClickListener {
    private final BaseReaderView owner;
    private final Annotation annotation;

    AnnotationDeleteListener(BaseReaderView owner, Annotation annotation) {
        this.owner = owner;
        this.annotation = annotation;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.jumpToAnnotation(annotation);
    }
}
