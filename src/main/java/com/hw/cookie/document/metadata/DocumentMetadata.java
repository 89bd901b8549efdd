/*
 * Caches one rating metadata per score in a static map, named by the score's decimal text.
 */
package com.hw.cookie.document.metadata;

import java.util.HashMap;
import java.util.Map;

/**
 * A rating value shown as a metadata (one row per score, 1 to 5 stars).
 */
public final class DocumentMetadata extends Metadata2 {

    private static final Map<Integer, DocumentMetadata> BY_SCORE = new HashMap<>();

    public final int score;

    DocumentMetadata(int score) {
        super(TypeMetadata.RATING, Integer.toString(score));
        this.score = score;
    }

    /**
     * The rating metadata of the given score: one shared instance per score, so once its row is
     * inserted and its id set, later calls for the same score reuse that row.
     */
    public static synchronized DocumentMetadata fromRating(int score) {
        // Synchronized so that two threads asking for a new score share one instance. The map is
        // never cleared, so instances last for the life of the process, and the package-private
        // constructor skips the cache.
        DocumentMetadata metadata = BY_SCORE.get(score);
        if (metadata == null) {
            metadata = new DocumentMetadata(score);
            BY_SCORE.put(score, metadata);
        }
        return metadata;
    }
}
