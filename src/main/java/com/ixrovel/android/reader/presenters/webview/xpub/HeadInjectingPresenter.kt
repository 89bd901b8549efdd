/*
 * Builds an HtmlInjector with a single head injector registered, the one that inserts the xpub
 * stylesheet and script.
 */
package com.ixrovel.android.reader.presenters.webview.xpub

import com.ixrovel.android.reader.presenters.webview.epub3.HtmlInjector
import com.ixrovel.android.reader.presenters.webview.xpub.injector.XpubHeadInjector

class HeadInjectingPresenter(canInject: Boolean) : HtmlInjector(true) {

    init {
        addInjector(injector = XpubHeadInjector())
    }
}
