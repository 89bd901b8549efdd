/*
 * Supplies a fixed head fragment, a stylesheet link followed by a script tag, both loaded from
 * /xpub-js/, to be placed at the start of the head.
 */
package com.ixrovel.android.reader.presenters.webview.xpub.injector

import com.ixrovel.android.reader.presenters.webview.epub3.injectors.HeadInjector
import com.ixrovel.android.reader.presenters.webview.epub3.injectors.InjectionPosition
import org.readium.sdk.android.Package

class XpubHeadInjector : HeadInjector(InjectionPosition.HEAD_START) {

    companion object {
        private const val XHTML_NAMESPACE = "http://www.w3.org/1999/xhtml"
        /**
         * The xmlns attribute puts the link element in the XHTML namespace used by XHTML content
         * documents.
         */
        private const val XPUB_INJECTED_LINK = "<link xmlns=\"$XHTML_NAMESPACE\" href=\"/xpub-js/xpub.css\" rel=\"stylesheet\" />"
        private const val XPUB_INJECTED_SCRIPT = "<script type=\"text/javascript\" src=\"/xpub-js/public_api.js\"> </script>"
    }

    override fun getContent(mPackage: Package): String {
        // The package is not read, so every document gets the same markup, with the link before
        // the script.
        return XPUB_INJECTED_LINK + XPUB_INJECTED_SCRIPT
    }
}
