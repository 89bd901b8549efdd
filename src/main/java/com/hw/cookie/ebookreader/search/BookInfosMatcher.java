/*
 * Decides whether a book matches a search string, either through the MetadataFilter interface,
 * which casts its arguments, or directly through the static method. A book matches when its title,
 * any author value or any tag value contains the string, ignoring case.
 */
package com.hw.cookie.ebookreader.search;

import com.hw.cookie.common.filter.MetadataFilter;
import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.ebookreader.model.BookInfos;

import org.apache.commons.lang.StringUtils;

import java.util.List;

public final class BookInfosMatcher implements MetadataFilter {

	@Override
	public final boolean matches(Object item, Object matchString) {
		return matches((BookInfos) item, (String) matchString);
	}

	public static boolean matches(BookInfos book, String matchString) {

		// The checks short-circuit, so metadata lists are read only when the title does not match.
		return StringUtils.containsIgnoreCase(book.getTitle(), matchString)
				|| matchesMetadata(book, TypeMetadata.AUTHOR, matchString)
				|| matchesMetadata(book, TypeMetadata.TAG, matchString);
	}

	private static boolean matchesMetadata(BookInfos bookInfos, TypeMetadata type, String metaValue) {
		List<Metadata2> metadatas = bookInfos.getMetadata(type);
		// Returns on the first matching value; an empty list gives false.
		for (Metadata2 metadata : metadatas) {
			if (StringUtils.containsIgnoreCase(metadata.value, metaValue)) {
				return true;
			}
		}
		return false;
	}
}
