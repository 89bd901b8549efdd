/*
 * Orders catalogs by priority, then by creation date with a null date first. getFeeds reverses it,
 * so higher priority and newer catalogs come first.
 */
package com.ixrovel.opds.feed;

import com.ixrovel.opds.model.OpdsCatalog;

import org.apache.commons.lang.builder.CompareToBuilder;

import java.util.Comparator;

public final class OpdsPriorityComparator implements Comparator {

    public int compare(final Object left, final Object right) {
        final OpdsCatalog leftOpds = (OpdsCatalog) left;
        final OpdsCatalog rightOpds = (OpdsCatalog) right;
        return new CompareToBuilder().append(leftOpds.priority, rightOpds.priority).append(leftOpds.getCreated(), rightOpds.getCreated(), null).toComparison();
    }
}
