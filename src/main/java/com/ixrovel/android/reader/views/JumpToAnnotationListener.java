package com.ixrovel.android.reader.views;

import android.content.DialogInterface;

import com.hw.cookie.ebookreader.model.Annotation;

/**
 * The Yes button of the jump offer: the click jumps to the annotation.
 */
final class JumpToAnnotationListener implements DialogInterface.OnClickListener {
    private final BaseReaderView owner;
    private final Annotation annotation;

    JumpToAnnotationListener(BaseReaderView owner, Annotation annotation) {
        this.owner = owner;
        this.annotation = annotation;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.jumpToAnnotation(annotation);
    }
}
