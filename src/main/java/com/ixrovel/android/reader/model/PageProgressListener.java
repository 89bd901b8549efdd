/*
 * Callbacks for the reading position (page and total) and for the chapter title with whether
 * neighbouring chapters exist.
 */
package com.ixrovel.android.reader.model;

/**
 * Told where the reader stands: page and chapter.
 */
public interface PageProgressListener {
    void onPositionChanged(int pageNumber, int totalPages);

    void onChapterChanged(String title, boolean hasPrevious, boolean hasNext);
}
