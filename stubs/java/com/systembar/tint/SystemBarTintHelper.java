package com.systembar.tint;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;

/**
 * Stand-in for a system bar tint library (no registry serves one under this name): colours the
 * status and navigation bars of the activity's window (Android 5+) while their tint is enabled,
 * and leaves them transparent otherwise.
 */
public final class SystemBarTintHelper {

    private final Activity activity;
    private int tintColor = Color.BLACK;
    private boolean statusBarTint;
    private boolean navigationBarTint;

    public SystemBarTintHelper(Activity activity) {
        this.activity = activity;
    }

    public void setTintColor(int color) {
        this.tintColor = color;
        refresh(activity);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        this.statusBarTint = enabled;
        refresh(activity);
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        this.navigationBarTint = enabled;
        refresh(activity);
    }

    /** Applies the tint to the bars of the activity's window. */
    public void refresh(Activity target) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || target == null) {
            return;
        }
        Window window = target.getWindow();
        window.setStatusBarColor(statusBarTint ? tintColor : Color.TRANSPARENT);
        window.setNavigationBarColor(navigationBarTint ? tintColor : Color.TRANSPARENT);
    }
}
