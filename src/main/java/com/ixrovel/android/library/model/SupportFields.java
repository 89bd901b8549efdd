/*
 * Collects support details as an ordered map whose keys match the fixed KEYS list. The fields are
 * the app version from the package manager, the Android release and SDK level, the maker and
 * model, the device's ABIs, and the signed-in account's email.
 */
package com.ixrovel.android.library.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ixrovel.cloud.CloudService;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What support needs to know about the app, the device and the cloud account, as named fields
 * (the help desk's custom fields, the About screen's copied information).
 */
public final class SupportFields {
    private static final List<String> KEYS = Arrays.asList("app_version", "android_version", "device", "architectures", "account");

    private final Context context;
    private final CloudService cloud;

    public SupportFields(final Context context, final CloudService cloud) {
        this.context = context;
        this.cloud = cloud;
    }

    public static List<String> getKeys() {
        return KEYS;
    }

    /**
     * @return the fields in the order of {@link #getKeys()}; the account is empty when signed out
     */
    public Map<String, String> getValues() {
        // A LinkedHashMap keeps the put order, which is the order of KEYS, so adding a field needs
        // changes in both places.
        final Map<String, String> values = new LinkedHashMap<>();
        values.put("app_version", getVersion());
        // The release name followed by the SDK level in parentheses.
        values.put("android_version", Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")");
        values.put("device", Build.MANUFACTURER + " " + Build.MODEL);
        values.put("architectures", Book2.getArchitectures());
        // A null cloud service or an invalid account gives an empty string rather than leaving the
        // key out.
        values.put("account", cloud != null && cloud.getAccount().isValid() ? cloud.getAccount().getUserEmail() : "");
        return values;
    }

    private String getVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
