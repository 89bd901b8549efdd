/*
 * Strategies that decide which notes share a category and what that category is called: by the
 * first letter of the title or by book.
 */
package com.ixrovel.android.note.util;

import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.BookInfos;
import org.apache.commons.lang.StringUtils;

public interface NoteGrouping {
	
	boolean isSameGroup(Annotation n1, Annotation n2);
	
	String getGroupKey(Annotation a);
	
	final class InitialGrouping implements NoteGrouping {

		@Override
		public final boolean isSameGroup(Annotation n1, Annotation n2) {
			return getGroupKey(n1).equals(getGroupKey(n2));
		}

		@Override
		public final String getGroupKey(Annotation a) {
			String text = a.getTitle();
			if (StringUtils.isBlank(text)) {
				text = " "; // Special text for empty notes
			}
			// The key is the upper-cased first character, so "apple" gives "A"; blank or null
			// titles all share the key " ".
			return text.substring(0, 1).toUpperCase();
		}
	}

	final class  BookGrouping implements NoteGrouping {
		
		private final BookInfosLookup infoProvider;
		
		public BookGrouping(BookInfosLookup infoProvider) {
			super();
			this.infoProvider = infoProvider;
		}

		@Override
		public final boolean isSameGroup(Annotation n1, Annotation n2) {
			// BookInfos are compared by reference, so two notes without book info (both null)
			// count as one group.
			return infoProvider.getBookInfos(n1) == infoProvider.getBookInfos(n2);
		}

		@Override
		public final String getGroupKey(Annotation a) {
			BookInfos bookInfos = infoProvider.getBookInfos(a);
			// Null for notes without book info; the builder then uses its fallback label.
			return bookInfos == null ? null : bookInfos.getTitle();
		}
	}
}
