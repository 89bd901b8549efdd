/*
 * Interface through which helpers reach a screen. ActivityWrapperFactory's wrapper for plain
 * contexts returns a null activity when the context is not one, ignores dialogs and returns null
 * from bindToLifecycle, so callers must check before composing with it.
 */
package com.ixrovel.android.library.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.trello.rxlifecycle2.LifecycleTransformer;

/**
 * A screen as the helpers see it: its context and activity, the dialogs it shows (dismissed with
 * it) and its lifecycle, to which background work is bound.
 */
public interface ActivityWrapper {

    Context getContext();

    Activity getActivity();

    /** Keeps a shown dialog so that it is dismissed when the screen goes away. */
    void addDialog(Dialog dialog);

    void removeDialog(Dialog dialog);

    /** @return a transformer ending a stream with the screen, or null when the host has no lifecycle */
    <T> LifecycleTransformer<T> bindToLifecycle();
}
