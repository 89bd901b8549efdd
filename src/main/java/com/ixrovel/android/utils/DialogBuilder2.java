/*
 * A plain subclass of the AppCompat AlertDialog.Builder that adds nothing; DialogBuilder and the
 * DRM dialogs all build with it.
 */
package com.ixrovel.android.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * The app's alert dialog builder: an AppCompat builder, as {@link DialogBuilder} hands it out.
 */
public class DialogBuilder2 extends AlertDialog.Builder {

    public DialogBuilder2(Context context) {
        super(context);
    }
}
