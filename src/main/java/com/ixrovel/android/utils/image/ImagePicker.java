/*
 * Builds an intent that lets the user choose one image through whichever app handles content
 * picking, wrapped in the system chooser.
 */
package com.ixrovel.android.utils.image;

import android.content.Intent;

/**
 * Intents that let the user pick an image.
 */
public final class ImagePicker {

    private ImagePicker() {
    }

    /** Picks one image from the gallery or a file app. */
    public static Intent createPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // CATEGORY_OPENABLE restricts the result to items that can be opened as a stream of
        // content.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // A null title makes the chooser use its default heading.
        return Intent.createChooser(intent, null);
    }
}
