/*
 * Records the resource paths a reader engine reports as missing, with each path kept once.
 */
package com.hw.cookie.ebookreader.model;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Collects the resources (fonts, images) a reader engine reported missing while rendering. */
public final class ResourceManager {

    /**
     * The synchronized wrapper lets several threads add at once. The LinkedHashSet keeps paths in
     * first-report order and ignores repeats.
     */
    private final Set<String> missingResources = Collections.synchronizedSet(new LinkedHashSet<String>());

    public void addMissingResource(String path) {
        missingResources.add(path);
    }
}
