/*
 * Applies themes through the Readium JavaScript API when given a ReadiumThemeBuilder and an API is
 * attached; otherwise it returns false and does nothing.
 */
package com.ixrovel.android.reader.presenters.webview.readium

import android.content.Context
import com.hw.cookie.ebookreader.engine.BookReader
import com.ixrovel.android.reader.presenters.ReaderPresenter
import com.ixrovel.android.reader.presenters.webview.epub3.Epub3ThemePresenter
import com.ixrovel.utils.ReadiumThemeBuilder
import com.ixrovel.utils.ThemeBuilder

class ReadiumThemePresenter(asyncBookReaderPresenter: ReaderPresenter, context: Context) :
        Epub3ThemePresenter(asyncBookReaderPresenter, context) {

    var readiumJsApi: ReadiumJsApi? = null

    override fun applyTheme(bookReader: BookReader, themeBuilder: ThemeBuilder): Boolean {

        // Returns true once the work is handed to runOnHost, before the theme is actually applied;
        // the API is read again there with !!.
        return if (themeBuilder is ReadiumThemeBuilder && readiumJsApi != null) {
            runOnHost {
                readiumJsApi!!.applyTheme(themeBuilder, getBookReader().getViewerSettings()
                )
            }
            true
        } else {
            false
        }
    }
}
