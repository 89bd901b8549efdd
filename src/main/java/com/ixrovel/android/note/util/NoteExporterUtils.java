/*
 * Helpers for exporting and sharing notes. A single note is shared as plain text built by
 * buildShareText; several notes are sorted, rendered to HTML through NoteDocumentBuilder, saved to
 * a file, and attached together with any sketch backups. share asks first whether to include
 * comments, but only when some note has them. The date formatting and page labels here are also
 * used by the HTML exporter.
 */
package com.ixrovel.android.note.util;

import android.content.Context;
import android.util.Log;

import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.model.Bookmark;
import com.hw.cookie.ebookreader.model.Highlight;
import com.hw.cookie.notebook.model.ContentType;
import com.ixrovel.android.explorer.model.ExplorerDocumentEntry;
import com.ixrovel.android.explorer.model.ExplorerEntry;
import com.ixrovel.android.library.activities.CommentsProvider;
import com.ixrovel.android.library.model.ShareMessage;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.share.ShareHelper;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.share.CloudShareService;
import com.hw.cookie.ebookreader.service.AnnotationManager;
import com.hw.cookie.ebookreader.dao.BookInfosLookup;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang.StringUtils;

public final class NoteExporterUtils {
	
	/**
	 * Shared formatter for SHORT date and time in the default locale, used for note headers and
	 * share text.
	 */
	private static final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

	/**
	 * Maps content types to string resources for the note-type line of bookmark share text; it is
	 * unmodifiable after the static block.
	 */
	private static final Map<ContentType, Integer> typeLabels;

	static {
		Map<ContentType, Integer> tempMap = new EnumMap<ContentType, Integer>(ContentType.class);
		tempMap.put(ContentType.EMPTY, R.string.bookmark_label);
		tempMap.put(ContentType.TEXT, R.string.notetype_text);
		tempMap.put(ContentType.SKETCH, R.string.notetype_sketch);
		tempMap.put(ContentType.WORD, R.string.notetype_lexicon);
		typeLabels = Collections.unmodifiableMap(tempMap);
	}

	public static boolean startsGroup(int i, Annotation annotation, List<Annotation> notes, NoteGrouping noteGrouping) {
		// The first note always starts a group; each later note starts one when its group differs
		// from the note just before it.
		return (i == 0) || !noteGrouping.isSameGroup(annotation, notes.get(i - 1));
	}

	public static String getPageLabel(Annotation annotation) {
		// A page number of zero or below gives no label; otherwise the value is cast to int, so 12
		// yields "p.12".
		return annotation.pageNumber > 0 ? "p." + (int) annotation.pageNumber : null;
	}

	public static String formatDate(Date date) {
		return dateFormat.format(date);
	}
	
	public static String getTitle(Annotation annotation) {
		String title = annotation.getTitle();
		// Only highlights fall back when the title is blank, to their text cut by abbreviate to at
		// most 23 characters including its ellipsis; other notes keep the blank or null title.
		if(StringUtils.isBlank(title)) {
			if(annotation instanceof Highlight) {
				title = StringUtils.abbreviate(((Highlight) annotation).text, 23);
			}
		}
		return title;
	}

	private static String pageSuffix(Context context, Annotation annotation) {
		// Returns " (" plus the localized page label plus ")", or an empty string when the page
		// number is not positive.
		String pageLabel = annotation.pageNumber > 0 ? context.getString(R.string.page_number_abr, (int) annotation.pageNumber + "") : null;
		return pageLabel != null ? " (" + pageLabel + ")" : "";
	}
	
	/**
	 * Assembles the plain-text share body: title line, optional document line with page suffix, a
	 * type or highlighted-text section between dotted rules, the content section, then the
	 * creation date.
	 */
	private static String buildShareText(Context context, Annotation annotation, BookInfos bookInfos) {
		String dataToShare = context.getString(R.string.share_title, NoteExporterUtils.getTitle(annotation));

		boolean separator = false;
		// Sketch content is left out of the text.
		boolean showContent = StringUtils.isNotEmpty(annotation.content) && annotation.getContentType() != ContentType.SKETCH;
		
		if (bookInfos != null) {
			dataToShare += "\n" + context.getString(R.string.share_document_label, bookInfos.getTitle()) + NoteExporterUtils.pageSuffix(context, annotation);
			separator = true;
		}
		// Ends the document line with a blank line and resets the flag, so only the highlight
		// branch can set it before the content section.
		if (separator) {
			dataToShare += "\n";
			separator = false;
		}
		
		if (annotation instanceof Bookmark) {
			boolean note = annotation instanceof Bookmark;
			// The type label is looked up in typeLabels by content type, and the page suffix is
			// repeated here.
			dataToShare += "\n" + context.getString(R.string.notetype) + ": " + (note ? context.getString(typeLabels.get(annotation.getContentType())) : "")
					+ NoteExporterUtils.pageSuffix(context, annotation) + "\n......................................\n";
		} else if (annotation instanceof Highlight) {
			separator = true;
			Highlight highlight = (Highlight) annotation;
			dataToShare += "\n" + context.getString(R.string.share_highligted_text) + "\n......................................\n" + highlight.text
					+ "\n......................................\n";
		}
		if(showContent) {
			// An extra blank line separates the content from a preceding highlight excerpt; the
			// bookmark branch already ends with a rule and a newline.
			if (separator) {
				dataToShare += "\n";
			}
			dataToShare += context.getString(R.string.share_content) + "\n......................................\n" + annotation.content + "\n......................................\n";
		}
		
		if(annotation.getCreationDate() != null) {
			dataToShare += "\n" + context.getString(R.string.share_created_date, dateFormat.format(annotation.getCreationDate()));
		}
		
		return dataToShare;
	}

	private static String buildMultipleTitle(int count, String shareNote, Context context) {
		// Fills the multiple-title resource with the count, the share label and the language name.
		return context.getString(R.string.share_multiple_title, Integer.toString(count), shareNote, "German");
	}

	private static List<Annotation> sortedCopy(Collection<Annotation> notesToShare) {
		// Sorts a new list with Annotation.DefaultComparator, leaving the caller's collection
		// untouched.
		List<Annotation> copy = new ArrayList<>(notesToShare);
		Collections.sort(copy, new Annotation.DefaultComparator());
		return copy;
	}

	public static void share(final Collection<Annotation> notesToShare, final AnnotationManager annotationManager, BookInfosLookup bookInfosLookup, CloudShareService shareProvider, final ActivityWrapper callingActivity, final CommentsProvider activity) {
		final Context context = callingActivity.getContext();
		
		// The user is asked only when some note has comments; cancelling shares nothing, and
		// otherwise the checkbox sets includeComments.
		if (annotationManager.hasComments(notesToShare)) {
			
			// Ask if we should include the comments
			DialogBuilder.showCheckboxDialog(callingActivity, 
					context.getString(R.string.share_label),
					context.getString(R.string.show_annotations_comments),
					context.getString(R.string.include_comments),
					false,
					R.string.validate, 
					R.string.cancel_label,
					(ok, withComments) -> {
		            	if (ok) {
		            		ShareMessage msg = buildShareMessage(context, shareProvider, notesToShare, bookInfosLookup, activity, withComments);
		            		ShareHelper.share(callingActivity, msg);
		            	}
					}
					);
			
		} else {
			// Without any comments the message is built and shared straight away, with comments
			// excluded.
			ShareMessage msg = buildShareMessage(context, shareProvider, notesToShare, bookInfosLookup, activity, false);
			ShareHelper.share(callingActivity, msg);
		}		
	}

	private static void addSketchFiles(List<Annotation> notesToShare, List<ExplorerEntry> files) {
		for (Annotation note : notesToShare) {
			addSketchFile(note, files);
		}
	}

	private static void addSketchFile(Annotation note, List<ExplorerEntry> documents) {
		// Only sketch notes add a file, the one backupNote returns for the note id; a null result
		// adds nothing.
		if (note.getContentType() == ContentType.SKETCH) {
			File backupNote = NoteFileManager.getInstance().backupNote(note.id);
			if (backupNote != null) {
				documents.add(new ExplorerDocumentEntry(backupNote));
			}
		}
	}

	private static ShareMessage buildShareMessage(Context context, CloudShareService shareProvider, Collection<Annotation> notesToShare, BookInfosLookup bookInfosLookup, CommentsProvider activity, boolean includeComments) {
		final String shareNote = context.getString(R.string.share_notes_label);
		final List<ExplorerEntry> documents = new ArrayList<ExplorerEntry>();
		
		// For a single note, the body is text from buildShareText, plus its sketch file if there
		// is one.
		if (notesToShare.size() == 1) { // One note, share as text
			Annotation annotation = notesToShare.iterator().next();
			BookInfos bookInfos = bookInfosLookup.getBookInfos(annotation);
			String dataToShare = NoteExporterUtils.buildShareText(context, annotation, bookInfos);
			NoteExporterUtils.addSketchFile(annotation, documents);
			return new ShareMessage(buildMultipleTitle(notesToShare.size(), shareNote, context),
					dataToShare, documents, shareNote, ExplorerDocumentEntry.class);
		} else if (notesToShare.size() > 1) { // More than one note, share as html
			List<Annotation> copy = sortedCopy(notesToShare);
			
			// For several notes, they are sorted, grouped by the upper-cased first letter of their
			// titles and rendered to HTML; the body stays empty and the HTML is attached as a
			// file.
			final String shareText = new NoteDocumentBuilder(context, shareProvider, activity).exportNotes(copy, new NoteGrouping.InitialGrouping(), includeComments);
			
			File shareFile = saveShareFile(shareText);
			NoteExporterUtils.addSketchFiles(copy, documents);
			// If saving failed, the HTML file is left out, but the sketch files are still
			// attached.
			if (shareFile != null) {
				documents.add(new ExplorerDocumentEntry(shareFile));
			}
			
			return new ShareMessage(buildMultipleTitle(copy.size(), shareNote, context), "", documents, shareNote,
					ExplorerDocumentEntry.class);
		} else { // No notes
			List<Annotation> copy = sortedCopy(notesToShare);
			
			StringBuilder dataToShare = new StringBuilder();
			for (Annotation annotation : copy) {
				BookInfos bookInfos = bookInfosLookup.getBookInfos(annotation);
				dataToShare.append(NoteExporterUtils.buildShareText(context, annotation, bookInfos));
				dataToShare.append("\n");
				dataToShare.append("\n- - - - - - - - - - - - - - - - - - - - - - - - - -\n\n");
			}
			NoteExporterUtils.addSketchFiles(copy, documents);
			return new ShareMessage(buildMultipleTitle(copy.size(), shareNote, context), dataToShare.toString(), documents,
					shareNote, ExplorerDocumentEntry.class);
		}
	}

	private static File saveShareFile(final String shareText) {
		try {
			// An IOException is logged and turned into null, so sharing goes on without the HTML
			// file.
			return NoteFileManager.getInstance().saveHtmlNote(shareText, "Share -");
		} catch (IOException e) {
			Log.w("NoteExporterUtils", e.getMessage(), e);
			return null;
		}
	}

	public static ShareMessage buildSingleShare(Context context, Annotation annotation, BookInfos bookInfos) {
		final String shareNote = context.getString(R.string.share_notes_label);
		String dataToShare = NoteExporterUtils.buildShareText(context, annotation, bookInfos);
		// Unlike buildShareMessage, no files are attached, and the title comes from
		// ShareHelper.buildTitle with a count of 1.
		return new ShareMessage(ShareHelper.buildTitle(context, 1, shareNote), dataToShare, null, shareNote,
				ExplorerDocumentEntry.class);
	}

}
