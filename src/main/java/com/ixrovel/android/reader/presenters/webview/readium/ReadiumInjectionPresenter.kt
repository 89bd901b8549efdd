/*
 * Builds an HtmlInjector, constructed with true, that is preloaded with the Readium highlight,
 * search, theme, selection and TTS injectors.
 */
package com.ixrovel.android.reader.presenters.webview.readium

import com.ixrovel.android.reader.presenters.webview.epub3.HtmlInjector
import com.ixrovel.android.reader.presenters.webview.readium.injectors.ReadiumHighlightInjector
import com.ixrovel.android.reader.presenters.webview.readium.injectors.ReadiumSearchInjector
import com.ixrovel.android.reader.presenters.webview.readium.injectors.ReadiumSelectionInjector
import com.ixrovel.android.reader.presenters.webview.readium.injectors.ReadiumThemeInjector
import com.ixrovel.android.reader.presenters.webview.readium.injectors.ReadiumTtsInjector

class ReadiumInjectionPresenter(textLayoutReflow: Boolean) : HtmlInjector(true) {

    /**
     * Each injector is registered once, in this order, when the object is constructed.
     */
    init {
        addInjector(ReadiumHighlightInjector())
        addInjector(ReadiumSearchInjector())
        addInjector(ReadiumThemeInjector())
        addInjector(ReadiumSelectionInjector())
        addInjector(ReadiumTtsInjector())
    }
}
