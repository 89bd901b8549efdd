/*
 * load picks one of three paths. No cover, or a missing file, shows the placeholder and the title
 * view; a Bitmap is shown at once; anything else goes to Glide, with the placeholder while loading
 * and the title view shown again if the load fails. The optional callback gets the drawable once
 * it is displayed, on both the Bitmap and Glide paths.
 */
package com.ixrovel.android.library.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

/**
 * Shows a cover (a file, a URL or an already decoded bitmap) in an image view. Without a cover,
 * the placeholder is shown and the "no cover" title view (which shows the book's title over it)
 * is made visible.
 */
public final class CoverImageLoader {

    /** Told when the cover drawable is shown. */
    public interface Callback {
        void onLoaded(Drawable drawable);
    }

    private CoverImageLoader() {
    }

    public static void load(ImageView view, TextView noCoverTitle, Object cover, Context context) {
        // The shorter overloads never animate, and this one passes no callback.
        load(view, noCoverTitle, cover, context, null, false);
    }

    public static void load(ImageView view, TextView noCoverTitle, Object cover, Context context, Callback callback) {
        load(view, noCoverTitle, cover, context, callback, false);
    }

    /**
     * @param cover a File, a URL (String) or a Bitmap; null shows the placeholder
     * @param callback told of the drawable once shown; may be null
     * @param animate whether the cover fades in
     */
    public static void load(final ImageView view, final TextView noCoverTitle, Object cover, Context context, final Callback callback, boolean animate) {
        // Glide refuses to start a load for a destroyed activity, so such contexts return before
        // any view is touched.
        if (view == null || isContextDestroyed(context)) {
            return;
        }
        // A File that does not exist counts as no cover; a URL that cannot be loaded is only found
        // out when Glide fails.
        if (cover == null || (cover instanceof java.io.File && !((java.io.File) cover).exists())) {
            view.setImageDrawable(getPlaceholder(context));
            ViewUtils.setShown(noCoverTitle, true);
            return;
        }
        // The title view is hidden before either load path, and only a Glide failure shows it
        // again.
        ViewUtils.setShown(noCoverTitle, false);
        if (cover instanceof Bitmap) {
            // Decoded bitmaps skip Glide: no placeholder, no fade, and the callback is called
            // synchronously.
            Drawable drawable = new BitmapDrawable(context.getResources(), (Bitmap) cover);
            view.setImageDrawable(drawable);
            notifyLoaded(callback, drawable);
            return;
        }
        com.bumptech.glide.DrawableTypeRequest<Object> request = Glide.with(context).load(cover);
        if (!animate) {
            request.dontAnimate();
        }
        // The anonymous target extends Glide's ImageView target, so super sets the drawable on the
        // view before the callback runs.
        request.placeholder(getPlaceholder(context)).into(new GlideDrawableImageViewTarget(view) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                super.onResourceReady(resource, animation);
                notifyLoaded(callback, resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // super handles the failure first, then the title view is shown.
                super.onLoadFailed(e, errorDrawable);
                ViewUtils.setShown(noCoverTitle, true);
            }
        });
    }

    private static void notifyLoaded(Callback callback, Drawable drawable) {
        if (callback != null) {
            callback.onLoaded(drawable);
        }
    }

    /**
     * Prepares the loading of an image URL (an avatar) before Glide fetches it. The URLs the app
     * loads need nothing more: Glide fetches them as they are.
     */
    public static void prepareUrl(String url, Context context) {
    }

    /** @return the drawable shown while a cover loads, or when there is none */
    public static Drawable getPlaceholder(Context context) {
        // AppCompatResources lets vector drawables load on older Android versions too.
        return AppCompatResources.getDrawable(context, R.drawable.book_back);
    }

    /** @return true when the context is an activity that is finishing or destroyed */
    public static boolean isContextDestroyed(Context context) {
        // Wrappers are peeled until an Activity is reached. A context with no Activity behind it,
        // such as the application, is never treated as destroyed.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }
}
