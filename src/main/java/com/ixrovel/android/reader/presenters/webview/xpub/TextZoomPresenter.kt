/*
 * Applies a theme by setting the Readium web view's text zoom from the book reader's viewer
 * settings, not by changing page styles.
 */
package com.ixrovel.android.reader.presenters.webview.xpub

import android.content.Context
import com.hw.cookie.ebookreader.engine.BookReader
import com.ixrovel.android.reader.presenters.ReaderPresenter
import com.ixrovel.android.reader.presenters.webview.epub3.Epub3ThemePresenter
import com.ixrovel.android.reader.views.readium.ReadiumReaderView
import com.ixrovel.utils.ThemeBuilder

class TextZoomPresenter(asyncBookReaderPresenter: ReaderPresenter, private val readiumReaderView: ReadiumReaderView) : Epub3ThemePresenter(asyncBookReaderPresenter, readiumReaderView.readerChrome.activity as Context) {

    override fun applyTheme(bookReader: BookReader, themeBuilder: ThemeBuilder): Boolean {
        val webView = readiumReaderView.webView
        if (webView != null) {
            // Returns true as soon as the update is scheduled, before it runs; with no web view
            // nothing happens and false is returned. The themeBuilder argument is not read.
            runOnHost(Runnable {
                val settings = webView.settings
                // The settings are read when the runnable runs, so a zoom changed after scheduling
                // is still picked up.
                val viewerSettings = getBookReader().viewerSettings
                settings.setTextZoom(viewerSettings.a())
            })
            return true
        }
        return false
    }
}
