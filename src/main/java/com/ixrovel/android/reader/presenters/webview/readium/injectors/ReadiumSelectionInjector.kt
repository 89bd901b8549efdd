/*
 * Puts the selection code into each page head at HEAD_END; the book's package plays no part in the
 * tag.
 */
package com.ixrovel.android.reader.presenters.webview.readium.injectors

import com.ixrovel.android.reader.presenters.webview.epub3.injectors.HeadInjector
import com.ixrovel.android.reader.presenters.webview.epub3.injectors.InjectionPosition
import org.readium.sdk.android.Package

/**
 * Loads the reader's selection script into each page, after the page's own head content.
 */
class ReadiumSelectionInjector : HeadInjector(InjectionPosition.HEAD_END) {

    /**
     * The src starts with a slash, so it is resolved against the page's origin rather than its own
     * folder.
     */
    override fun getContent(mPackage: Package): String =
            "<script type=\"text/javascript\" src=\"/readium-shared-js/ixrovel/selection.js\"></script>"
}
