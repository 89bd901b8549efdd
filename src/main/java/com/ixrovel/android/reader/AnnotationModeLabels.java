/*
 * Maps each reader engine to the fixed name shown to the user.
 */
package com.ixrovel.android.reader;

import android.content.Context;

import com.ixrovel.library.services.readerengines.ReaderSDK;

import java.util.EnumMap;
import java.util.Map;

/**
 * The names of the reader engines, as the user is told which one made an annotation or a
 * position (engine names are not translated).
 */
public final class AnnotationModeLabels {

    private AnnotationModeLabels() {
    }

    /** Each engine's name; UNKNOWN is the automatic choice. */
    public static Map<ReaderSDK, String> getLabels(Context context) {
        // Each call builds a new EnumMap, so callers may change it, and it iterates in the enum's
        // declaration order.
        Map<ReaderSDK, String> labels = new EnumMap<>(ReaderSDK.class);
        labels.put(ReaderSDK.UNKNOWN, "Auto");
        labels.put(ReaderSDK.RMSDK, "Adobe");
        labels.put(ReaderSDK.READIUM, "Readium");
        // An engine left out of the map has no label, and get returns null for it.
        labels.put(ReaderSDK.PDFIUM, "PDFium");
        return labels;
    }
}
