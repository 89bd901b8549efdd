/*
 * Turns an ordered list of notes into one HTML string by driving an HtmlNoteExporter through
 * startNotes, startDocument, the per-note writes and finish. A new category opens whenever a
 * note's group differs from the previous note's, after closing the earlier category.
 */
package com.ixrovel.android.note.util;

import android.content.Context;

import com.hw.cookie.ebookreader.model.Annotation;
import com.ixrovel.android.library.activities.CommentsProvider;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.share.CloudShareService;

import java.util.List;

public final class NoteDocumentBuilder {
	
	private final Context context;
	
	private final CloudShareService shareProvider;
	
	private final CommentsProvider activity;
	
	public NoteDocumentBuilder(Context context, CloudShareService shareProvider, CommentsProvider activity) {
		super();
		this.context = context;
		this.shareProvider = shareProvider;
		this.activity = activity;
	}
	
	public final String exportNotes(List<Annotation> notes, NoteGrouping noteGrouping, boolean includeComments) {

		NoteExporter exporter = new HtmlNoteExporter(context, shareProvider, activity);
		exporter.startNotes();
		exporter.startDocument();
		
		boolean inCategory = false;
		
		for (int i = 0; i < notes.size(); i++) {
			Annotation annotation = notes.get(i);

			// Only neighbouring notes are compared, so each group must already be contiguous in
			// the list; otherwise the same key appears again as a second category.
			if (NoteExporterUtils.startsGroup(i, annotation, notes, noteGrouping)) {
				if (inCategory) {
					exporter.endCategory();
				}
				inCategory = true;
				
				String groupKey = noteGrouping.getGroupKey(annotation);
				// A null group key, as BookGrouping returns for notes without book info, falls
				// back to the notes_others label.
				String category = groupKey != null ? groupKey : context.getString(R.string.notes_others);
				exporter.writeCategory(category);
			}
			
			exporter.writeNote(annotation);
			if(includeComments) {
				exporter.writeComments(annotation);
			}
		}

		if(inCategory) {
			exporter.endCategory();
		}
		return exporter.finish();
	}

}
