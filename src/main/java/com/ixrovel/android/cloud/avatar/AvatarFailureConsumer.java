/*
 * An RxJava error consumer that ignores the error and passes its four stored values to
 * AvatarLoader.loadDrawableIntoTarget. A failed lookup therefore ends in the same drawable
 * delivery as a success, with the fallback drawable in place of the fetched one.
 */
package com.ixrovel.android.cloud.avatar;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import io.reactivex.functions.Consumer;

/**
 * When a member's avatar address can't be had, the fallback drawable is shown instead.
 */
final class AvatarFailureConsumer implements Consumer<Throwable> {
    private final Context context;
    private final Rect rect;
    private final Drawable drawable;
    private final Consumer<Drawable> consumer;

    AvatarFailureConsumer(Context context, Rect rect, Drawable drawable, Consumer<Drawable> consumer) {
        this.context = context;
        this.rect = rect;
        this.drawable = drawable;
        this.consumer = consumer;
    }

    @Override
    public void accept(Throwable error) throws Exception {
        // The error is neither inspected nor logged; every failure leads to this same call.
        AvatarLoader.loadDrawableIntoTarget(context, rect, drawable, consumer);
    }
}
