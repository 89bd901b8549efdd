/*
 * A single-method callback, usable as a lambda, that receives the tapped note.
 */
package com.ixrovel.notes;

import com.hw.cookie.ebookreader.model.Annotation;

/** What a list of notes does when one of them is tapped. */
public interface NoteFilter {

    void onItemClicked(Annotation annotation);
}
