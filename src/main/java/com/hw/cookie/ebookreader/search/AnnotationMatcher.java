/*
 * Decides whether an annotation matches a search string, either directly or through the generic
 * MetadataFilter interface, which casts its arguments. Matching is a case-insensitive substring
 * test, tried on the title first, then on the annotation type as text, then on each tag value.
 */
package com.hw.cookie.ebookreader.search;

import com.hw.cookie.common.filter.MetadataFilter;
import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.ebookreader.model.Annotation;

import org.apache.commons.lang.StringUtils;

import java.util.List;

public final class AnnotationMatcher implements MetadataFilter {

	@Override
	public final boolean matches(Object item, Object searchText) {
		return matches((Annotation) item, (String) searchText);
	}

	// Matches the title, the numeric annotation type or any tag
	public static boolean matches(Annotation annotation, String searchText) {

		boolean match = StringUtils.containsIgnoreCase(annotation.getTitle(), searchText);
		if (!match) {
			// The type is concatenated into a string and searched the same way, so partial text of
			// it also matches.
			if (StringUtils.containsIgnoreCase("" + annotation.type, searchText) || matchesMetadata(annotation, TypeMetadata.TAG, searchText)) {
				match = true;
			}
		}

		return match;
	}

	private static boolean matchesMetadata(Document2 document, TypeMetadata type, String pattern) {
		// Stops at the first tag value that contains the pattern; with no tags the loop is skipped
		// and the result is false.
		List<Metadata2> metadatas = document.getMetadata(type);
		for (Metadata2 metadata : metadatas) {
			if (StringUtils.containsIgnoreCase(metadata.value, pattern)) {
				return true;
			}
		}
		return false;
	}
}
