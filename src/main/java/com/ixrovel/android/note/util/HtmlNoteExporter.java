/*
 * Renders notes and their comments as one HTML page by appending markup to the TextBuffer it
 * extends, and returns the page from finish. Each block is a div whose inline style comes from a
 * CSSClass's styleContent. Calls run in a fixed order: startDocument, then for each group
 * writeCategory, writeNote and optional writeComments, then endCategory, and finally finish, which
 * closes body and html. Notes sit inside their category because writeCategory leaves its div open
 * until endCategory. User text is HTML-escaped and its line breaks become <br /> tags.
 */
package com.ixrovel.android.note.util;

import android.content.Context;

import com.hw.cookie.document.model.DocumentComment;
import com.hw.cookie.ebookreader.model.Annotation;
import com.ixrovel.android.library.activities.CommentsProvider;
import com.ixrovel.android.utils.TextFormatter;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.share.CloudShareService;
import com.ixrovel.cloud.share.GroupMember;
import com.ixrovel.library.sharing.SharingUtils;
import com.ixrovel.util.StringUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public final class HtmlNoteExporter extends TextBuffer {
	
	/**
	 * Shared by all instances; SHORT date and time in the device's default locale.
	 */
	private static final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

	private final Context context;
	
	private final CloudShareService cloudShare;
	
	private final CommentsProvider activity;
	
	public HtmlNoteExporter(Context context, CloudShareService cloudShare, CommentsProvider activity) {
		super();
		this.context = context;
		this.cloudShare = cloudShare;
		this.activity = activity;
	}
	
	/**
	 * Any extra style is appended right after the class's declarations inside the same style
	 * attribute, so it must be CSS that can follow them.
	 */
	private HtmlNoteExporter openDiv(CSSClass divClass, String styleContent) {
		super.append("<div style=\"");
		super.append(divClass.styleContent);
		if(styleContent != null) {
			super.append(styleContent);
		}
		super.append("\">");
		return this;
	}
	
	private HtmlNoteExporter closeDiv() {
		super.append("</div>\n");
		return this;
	}
	
	/**
	 * Null text becomes empty, so an empty div is still written; escaping runs before the newline
	 * replacement, so the inserted <br /> tags are not escaped.
	 */
	private HtmlNoteExporter writeTextBlock(CSSClass divClass, String divStyleContent, String text) {
		text = StringUtils.orDefault(text, ""); 
		openDiv(divClass, divStyleContent);
		append(org.apache.commons.lang.StringEscapeUtils.escapeHtml(text).replace("\n", "<br />"));
		closeDiv();
		return this;
	}

	// Writes the raw style content of divClass, then the escaped text in its own div, and closes both
	private HtmlNoteExporter writeStyledBlock(CSSClass blockClass, String text, CSSClass divClass) {
		text = StringUtils.orDefault(text, ""); 
		super.append(divClass.styleContent);
		openDiv(blockClass, null);
		append(org.apache.commons.lang.StringEscapeUtils.escapeHtml(text).replace("\n", "<br />"));
		closeDiv();
		closeDiv();
		return this;
	}

	/**
	 * The text is upper-cased before escaping, so entity names produced by escaping stay
	 * lower-case.
	 */
	private HtmlNoteExporter writeUpperCaseBlock(CSSClass divClass, String text) {
		text = StringUtils.orDefault(text, "");
		openDiv(divClass, null);
		append(org.apache.commons.lang.StringEscapeUtils.escapeHtml(text.toUpperCase()).replace("\n", "<br />"));
		closeDiv();
		return this;
	}

	/**
	 * Content type takes precedence over highlight style: sketch, word and text notes get their
	 * own class; other types get a highlight variant only when the annotation is a highlight, and
	 * EMPTY otherwise.
	 */
	private static CSSClass getNoteStyle(Annotation annotation) {
		switch (annotation.getContentType()) {
			case SKETCH:
				return CSSClass.IMG_SKETCH_NOTE;
			case WORD:
				return CSSClass.IMG_WORD_NOTE;
			case TEXT:
				return CSSClass.IMG_TEXT_NOTE;
			default:
				if (annotation.isHighlight()) {
					switch (annotation.getHighlightStyle()) {
						case STYLE_UNDERLINE:
							return CSSClass.IMG_UNDERLINE_NOTE;
						case STYLE_STRIKETHROUGH:
							return CSSClass.IMG_STRIKETHROUGH_NOTE;
						default:
							return CSSClass.IMG_HIGHLIGHT_NOTE;
					}
				}
		}
		return CSSClass.EMPTY;
	}
	
	@Override
	public final void writeComments(Annotation annotation) {
		// With no comments for this annotation nothing is written, not even the container div.
		List<DocumentComment> comments = activity.getComments(annotation);
		if(comments.size() > 0) {
			openDiv(CSSClass.COMMENT_AREA, null);
			writeUpperCaseBlock(CSSClass.COMMENT_AREA_TITLE, context.getString(R.string.commentsCount, TextFormatter.formatCount(context, comments.size())));
			for (int i = 0; i < comments.size(); i++) {
				DocumentComment comment = comments.get(i);
				if(comment != null) {
					openDiv(CSSClass.COMMENT, null);
					CSSClass commentDateClass = CSSClass.COMMENT_TITLE;
					Date d = comment.date;
					// A comment without a date still gets its title block, left empty.
					String formattedDate = d != null ? dateFormat.format(d) : "";
					writeUpperCaseBlock(commentDateClass, formattedDate);
					GroupMember author = cloudShare.getMember(comment.authorId);
					writeTextBlock(CSSClass.COMMENT_TEXT, null, comment.text);
					// The author line comes after the text, and only when the share service
					// resolves the author.
					if(author != null) {
						writeTextBlock(CSSClass.COMMENT_OWNER, null, author.getDisplayName());
					}
					closeDiv();
				}
			}
			closeDiv();
		}
	}

	@Override
	public final void writeNote(Annotation annotation) {
		openDiv(CSSClass.NOTE, null);
		
		// The header is, for example, "p.12 - <date>" when the page number is positive; otherwise
		// it is just the formatted creation date.
		String pageLabel = NoteExporterUtils.getPageLabel(annotation);
		String headerText = pageLabel != null ? pageLabel + " - " + NoteExporterUtils.formatDate(annotation.getCreationDate()) : NoteExporterUtils.formatDate(annotation.getCreationDate());
		writeTextBlock(CSSClass.NOTE_HEADER, null, headerText);
		
		if(annotation.isHighlight()) {
			// Highlights take their title from getTitle, which falls back to an abbreviated
			// excerpt when the title is blank.
			writeStyledBlock(CSSClass.NOTE_TITLE, NoteExporterUtils.getTitle(annotation), getNoteStyle(annotation));
			
			switch(annotation.getHighlightStyle()) {
				case STYLE_STRIKETHROUGH :
					writeTextBlock(CSSClass.NOTE_HIGHLIGHT_TEXT, "text-decoration:line-through;", annotation.text);
					break;
				case STYLE_UNDERLINE :
					writeTextBlock(CSSClass.NOTE_HIGHLIGHT_TEXT, "text-decoration:underline;", annotation.text);
					break;
				case STYLE_HIGHLIGHT :
					// Drops the first two hex digits of the color int; for example, 0xFF3366CC
					// gives "ff3366cc" and then "3366cc".
					writeTextBlock(CSSClass.NOTE_HIGHLIGHT_TEXT, "background-color:#" + Integer.toHexString(annotation.getHighlightColor()).substring(2) + ";", annotation.text);
					break;
			}
		} else {
			writeStyledBlock(CSSClass.NOTE_TITLE, annotation.getTitle(), getNoteStyle(annotation));
		}
		
		String text = annotation.content;
		if(text != null && !StringUtils.isEmpty(text)) { 
			writeTextBlock(CSSClass.NOTE_TEXT, null, text);
		}

		// The owner's name appears only for notes owned by someone else, and is skipped when the
		// member cannot be resolved.
		if(!SharingUtils.isOwnedByCurrentUser(annotation)) {
			GroupMember owner = cloudShare.getMember(annotation.ownerId);
			if(owner != null) {
				writeTextBlock(CSSClass.OWNER, null, owner.getDisplayName());
			}
		}
		
		// Closes the NOTE div opened at the top; the category div stays open.
		closeDiv();
	}

	@Override
	public final void endCategory() {
		// Closes the CATEGORY div left open by writeCategory; each writeCategory needs exactly one
		// endCategory or the nesting breaks.
		closeDiv();
	}

	/**
	 * The footer string has "&lt;" turned back into "<" so its markup renders. The body and html
	 * tags are closed here, so nothing should be appended afterwards.
	 */
	@Override
	public final String finish() {
		String footer = context.getString(R.string.created_with_on, "", "German").replace("&lt;", "<");
		append("<h4 style=\"");
		append("text-align:right;\">");
		append(footer + " ");
		append(NoteExporterUtils.formatDate(new Date()));
		append("</h4>");
		append("</body>");
		append("</html>\n");
		return super.finish();
	}

	@Override
	public final void writeCategory(String title) {
		// Opens the category div without closing it, so the notes written next render inside it.
		openDiv(CSSClass.CATEGORY, null);
		writeTextBlock(CSSClass.CATEGORY_TITLE, null, title);
	}

	@Override
	public final void startDocument() {
		super.append("<html><head>");
		super.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />");
		super.append("<style>");
		super.append("</style>");
		super.append("</head>");
		super.append("<body style=\"");
		super.append(CSSClass.BODY.styleContent);
		super.append("\">");
		
		String mainTitle = context.getString(R.string.note_synthesis);
		super.append("<h1 style=\"");
		super.append("text-align:right;\">");
		super.append(org.apache.commons.lang.StringEscapeUtils.escapeHtml(mainTitle));
		super.append("</h1>");
	}

	@Override
	protected final TextBuffer append(String csq) {
		super.append(csq);
		return this;
	}
}
