/*
 * Swaps Rx schedulers through the plugin hooks in before() and restores them in after(); the
 * trampoline runs each scheduled task on the calling thread before the call returns.
 */
package com.ixrovel.android;

import com.ixrovel.android.library.model.Book2;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app's background and main-thread work inline on the test's thread, and starts each test
 * without the library and course book state a previous test left; the schedulers are reset after it.
 */
public final class InlineWorkRule extends ExternalResource {

    @Override
    protected void before() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        Book2.instance = null;
        // The field is set by reflection, so renaming it breaks this rule only at run time.
        ReflectionHelpers.setStaticField(LocalBookManager.class, "instance", null);
    }

    @Override
    protected void after() {
        // Removing the handlers gives later tests the normal schedulers again.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }
}
