/*
 * Callbacks for emitting notes in order: document start, categories wrapping notes and their
 * comments, then finish, which returns the text.
 */
package com.ixrovel.android.note.util;

import com.hw.cookie.ebookreader.model.Annotation;

public interface NoteExporter {

	void startNotes();

	void startDocument();

	void writeCategory(String category);

	void writeNote(Annotation note);

	void writeComments(Annotation note);

	void endCategory();

	String finish();

}
