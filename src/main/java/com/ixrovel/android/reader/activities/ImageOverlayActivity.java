/*
 * Shows one image file full screen in a zoomable view, decodes it off the main thread, and closes
 * on a tap or when loading fails.
 */
package com.ixrovel.android.reader.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;

/**
 * An image of the book shown full screen, to zoom and pan (the image file is written by the
 * reader view); a tap closes it.
 */
public final class ImageOverlayActivity extends AppCompatActivity {

    private static final String EXTRA_IMAGE = "image";
    private Disposable loading;

    public static Intent createIntent(Context context, String bitmapPath) {
        // The path travels as a string extra and is read back in onCreate.
        return new Intent(context, ImageOverlayActivity.class).putExtra(EXTRA_IMAGE, bitmapPath);
    }

    /** The image of a file URI; null when it can't be read. */
    static Bitmap loadImage(Uri uri) {
        // decodeFile returns null when the file is missing or can't be decoded.
        return BitmapFactory.decodeFile(uri.getPath());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ImageViewTouch imageView = new ImageViewTouch(this, null);
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        imageView.setSingleTapListener(new ImageOverlayTouchListener(this));
        setContentView(imageView);
        // String.valueOf turns a missing extra into the path "null" instead of throwing at this
        // point.
        Uri uri = Uri.fromFile(new File(String.valueOf(getIntent().getStringExtra(EXTRA_IMAGE))));
        // The image is decoded on an io thread and set on the main thread; any error closes the
        // overlay rather than leaving an empty screen.
        loading = Observable.fromCallable(new ImageOverlayLoadCallable(this, uri))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> imageView.setImageBitmap((Bitmap) bitmap), error -> finish());
    }

    /** The image was tapped: the overlay closes. */
    void onImageMoved() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Always set in onCreate; disposing it drops a result that arrives after the view is gone.
        loading.dispose();
        super.onDestroy();
    }
}
