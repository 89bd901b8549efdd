/*
 * Loads a group member's avatar through Glide and hands it, cropped round with a border, to a
 * Drawable consumer such as an ImageView or a preference icon setter. Every public entry point
 * funnels into fetchAvatar. fetchAvatar looks up the member's avatar URL from the
 * CloudShareService stored on the singleton, on an IO thread, and then passes it to
 * loadUrlIntoView on the main thread. loadUrlIntoView requests the image into a SimpleTarget whose
 * callbacks all go through one converter, so a loaded image, the error drawable and the
 * placeholder reach the consumer the same way. setSharedBooks must be called on the singleton
 * before any lookup.
 */
package com.ixrovel.android.cloud.avatar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.util.CoverImageLoader;
import com.ixrovel.android.utils.BitmapUtils;
import com.ixrovel.android.utils.DisplayUtils;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.avatar.AvatarSource;
import com.ixrovel.cloud.share.CloudShareService;
import com.ixrovel.cloud.share.GroupMember;
import com.ixrovel.util.BookInfosObservables;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.Callable;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

public final class AvatarLoader implements AvatarSource {
    /**
     * Eagerly created singleton; the static methods reach the lookup service only through this
     * instance.
     */
    private static final AvatarLoader instance = new AvatarLoader();
    /**
     * Null until setSharedBooks runs; a lookup made before then throws inside defer and ends in
     * the failure consumer.
     */
    private CloudShareService sharedBooks;

    public static AvatarLoader getInstance() {
        return instance;
    }

    public static void setPreferenceAvatar(Preference preference, Context context) {
        loadDefaultAvatar(context, preference::setIcon);
    }

    public static void setPreferenceAvatar(android.support.v7.preference.Preference preference, Context context) {
        loadDefaultAvatar(context, preference::setIcon);
    }

    /**
     * Uses a square of 48 dp converted to pixels, the current user (GroupMember.ME) and the
     * bundled default icon as the fallback drawable.
     */
    private static void loadDefaultAvatar(Context context, Consumer<Drawable> consumer) {
        int size = DisplayUtils.dpToPx(context, 48);
        Rect rect = new Rect(0, 0, size, size);
        fetchAvatar(context, rect, GroupMember.ME, AppCompatResources.getDrawable(context, R.drawable.default_avatar_icon), consumer);
    }

    @SuppressLint({"CheckResult"})
    private static void fetchAvatar(Context context, Rect rect, GroupMember groupMember, Drawable drawable, Consumer<Drawable> consumer) {
        // defer postpones getAvatarUrl until subscription, so it runs on the IO scheduler rather
        // than the caller's thread. Any exception it throws becomes an error that goes to
        // AvatarFailureConsumer with the same arguments. Only an emitted URL starts a Glide load,
        // so if justOrEmpty yields an empty stream the consumer is never called.
        Observable.defer((Callable) ((Callable<ObservableSource>) () -> BookInfosObservables.justOrEmpty(instance.sharedBooks.getAvatarUrl(groupMember)))).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(url -> loadUrlIntoView(context, rect, drawable, consumer, (String) url), new AvatarFailureConsumer(context, rect, drawable, consumer));
    }

    /**
     * Passes a null URL, so Glide shows the given fallback drawable, which is then rounded and
     * bordered like a real avatar.
     */
    static final void loadDrawableIntoTarget(Context context, Rect rect, Drawable drawable, Consumer consumer) throws Exception {
        loadUrlIntoView(context, rect, drawable, consumer, null);
    }

    private static void loadUrlIntoView(Context context, Rect rect, Drawable drawable, Consumer<Drawable> consumer, String str) {
        // The target asks Glide for an image of the rect's width and height in pixels.
        SimpleTarget target = new SimpleTarget(rect.width(), rect.height()) {
            @Override
            public final void onResourceReady(Object obj, GlideAnimation animation) {
                // Glide hands the loaded image over as an Object, so it is cast to GlideDrawable
                // before conversion.
                applyDrawable((GlideDrawable) obj);
            }

            @Override
            public final void onLoadFailed(Exception exc, Drawable errorDrawable) {
                applyDrawable(errorDrawable);
            }

            @Override
            public final void onLoadCleared(Drawable placeholder) {
                applyDrawable(placeholder);
            }

            private void applyDrawable(Drawable drawable2) {
                // A null drawable, such as a cleared load with no placeholder, is skipped, and the
                // consumer is not called.
                if (drawable2 != null) {
                    Bitmap source = com.makeramen.roundedimageview.RoundedDrawable.drawableToBitmap(drawable2);
                    // Red border when the subscription has ended
                    Bitmap avatar = BitmapUtils.roundWithBorder(source, BookariApplication.getInstance().getCloudService().getAccount().isSubscriptionEnded() ? ContextCompat.getColor(context, R.color.redBlood) : -1, rect.width());
                    Resources resources = context.getResources();
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, avatar);
                    try {
                        // Exceptions thrown by the consumer are logged and swallowed, so they
                        // never escape the Glide callback.
                        consumer.accept(bitmapDrawable);
                    } catch (Exception e) {
                        Log.e("AndroidUserAvatarUtils", "onResourceReady: " + e.getMessage(), e);
                    }
                }
            }
        };
        // When the context is reported destroyed, no request is made and the consumer receives
        // nothing.
        if (CoverImageLoader.isContextDestroyed(context)) {
            return;
        }
        Timber.v("loadCoverIntoImageView, url: " + str, new Object[0]);
        // Any exception while preparing or starting the request is only logged, and the consumer
        // is not called.
        try {
            CoverImageLoader.prepareUrl(str, context);
            com.bumptech.glide.DrawableRequestBuilder request = Glide.with(context).from(String.class).dontTransform();
            request.centerCrop();
            // skipMemoryCache(true) makes every call bypass Glide's in-memory cache. The same
            // drawable serves as fallback (null URL), placeholder (while loading) and error image.
            request.skipMemoryCache(true).load(str).dontTransform().fallback(drawable).placeholder(drawable).error(drawable).into(target);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    public static void loadAvatarIntoView(Context context, GroupMember groupMember, ImageView imageView, Drawable drawable, Rect rect) {
        // The consumer is the view's setImageDrawable, called on the main thread once the rounded
        // drawable is ready.
        fetchAvatar(context, rect, groupMember, drawable, imageView::setImageDrawable);
    }

    @Override
    public final void setSharedBooks(CloudShareService cloudShareService) {
        this.sharedBooks = cloudShareService;
    }

    public static void loadAvatar(GroupMember groupMember, ImageView imageView, Drawable drawable) {
        // A null view ends the call before any lookup or load.
        if (imageView == null) {
            return;
        }
        // The Glide target is sized from the view's bounds as ViewUtils.getViewBounds returns
        // them.
        loadAvatarIntoView(imageView.getContext(), groupMember, imageView, drawable, ViewUtils.getViewBounds(imageView));
    }
}
