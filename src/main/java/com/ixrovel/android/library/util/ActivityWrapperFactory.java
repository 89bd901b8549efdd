/*
 * create returns a context that already implements ActivityWrapper unchanged and wraps any other
 * context in the private ContextWrapper.
 */
package com.ixrovel.android.library.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.trello.rxlifecycle2.LifecycleTransformer;

/**
 * Makes an {@link ActivityWrapper} of a context that may be no screen (a service): it has no
 * lifecycle to bind to and keeps no dialogs.
 */
public final class ActivityWrapperFactory {

    private ActivityWrapperFactory() {
    }

    public static ActivityWrapper create(Context context) {
        // Nothing is unwrapped here: a themed wrapper around a screen is not itself an
        // ActivityWrapper, so it gets the plain wrapper. ContextUtils.unwrap is what finds the
        // screen behind wrappers.
        if (context instanceof ActivityWrapper) {
            return (ActivityWrapper) context;
        }
        return new ContextWrapper(context);
    }

    private static final class ContextWrapper implements ActivityWrapper {
        private final Context context;

        ContextWrapper(Context context) {
            this.context = context;
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public Activity getActivity() {
            // An activity that does not implement ActivityWrapper still yields its Activity; any
            // other context yields null.
            return context instanceof Activity ? (Activity) context : null;
        }

        @Override
        public void addDialog(Dialog dialog) {
        }

        @Override
        public void removeDialog(Dialog dialog) {
        }

        @Override
        public <T> LifecycleTransformer<T> bindToLifecycle() {
            return null;
        }
    }
}
