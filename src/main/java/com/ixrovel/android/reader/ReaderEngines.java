/*
 * Builds the list of reader engine names shown to the user, taking one label per engine from
 * AnnotationModeLabels, in the engine enum's list order.
 */
package com.ixrovel.android.reader;

import android.content.Context;

import com.ixrovel.library.services.readerengines.ReaderSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The reader engines a book can be opened with, for the engine choice of the book's details. */
public final class ReaderEngines {

    /**
     * Only static helpers; never instantiated.
     */
    private ReaderEngines() {
    }

    /** The engines' names, in the order of {@link ReaderSDK#asList()}. */
    public static List<String> getDisplayNames(Context context) {
        Map<ReaderSDK, String> labels = AnnotationModeLabels.getLabels(context);
        List<String> names = new ArrayList<>();
        // Index i of the result names ReaderSDK.asList().get(i), so a position picked in the shown
        // list maps back to its engine.
        for (ReaderSDK sdk : ReaderSDK.asList()) {
            names.add(labels.get(sdk));
        }
        return names;
    }
}
