/*
 * Builds the book-info observable only when call runs, by delegating to the splash screen's static
 * createBookInfosObservable factory.
 */
package com.ixrovel.android.library.activities;

import java.util.concurrent.Callable;

final class GetBookInfosCallable
    implements Callable
{

    private final BookariSingleBookSplashScreen activity;

    public final Object call()
    {
        BookariSingleBookSplashScreen bookarisinglebooksplashscreen = activity;
        return BookariSingleBookSplashScreen.createBookInfosObservable();
    }

    GetBookInfosCallable(BookariSingleBookSplashScreen bookarisinglebooksplashscreen)
    {
        activity = bookarisinglebooksplashscreen;
    }
}
