/*
 * Finds the zero-based page index of an annotation. The second number in a whole-string
 * "#pdfloc(id,n)" location is taken as already zero-based, and otherwise pageNumber minus one is
 * used.
 */
package com.ixrovel.android.reader.pdf

import logging.core.Logger
import com.hw.cookie.ebookreader.engine.adobe.AdobeReader
import com.hw.cookie.ebookreader.engine.pdf.ReaderEngine
import com.hw.cookie.ebookreader.model.Annotation
import com.hw.cookie.ebookreader.model.BookInfos
import com.hw.cookie.ebookreader.service.AnnotationManager
import java.util.regex.Pattern

class AnnotationPageLocator(
    private val book: BookInfos,
    @JvmField val pdfiumReader: ReaderEngine,
    @JvmField val annotationService: AnnotationManager
) {

    private val pdfLocPattern = Pattern.compile("#pdfloc\\([a-zA-Z0-9]*,([0-9]*)\\)")

    @JvmField val adobeReader = AdobeReader()

    fun getPageIndex(annotation: Annotation): Int {
        if (annotation.location != null) {
            val m = pdfLocPattern.matcher(annotation.location)
            if (m.matches()) {
                val groupIndex = m.group(1)
                try {
                    // The digit group may be empty, which matches but makes toInt throw; the error
                    // is logged and the fallback is used.
                    return groupIndex.toInt()
                } catch (e: Exception) {
                    Logger.error(e)
                }
            }
        }
        // Example: a location that does not match, with pageNumber 8, gives index 7.
        return annotation.pageNumber.toInt() - 1
    }
}
