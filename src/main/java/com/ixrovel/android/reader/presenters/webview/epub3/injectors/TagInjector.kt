package com.ixrovel.android.reader.presenters.webview.epub3.injectors

import org.readium.sdk.android.Package

/**
 * Base class of the tag injectors.
 *
 *
 * Defines what an injector is.
 */
abstract class TagInjector(open val position: InjectionPosition) {

    /**
     * Build the tag/element to inject.
     *
     *
     * Usually this method creates the HTML tag(s).
     *
     * @param pkg
     * Package
     *
     * @return [String] the text to inject.
     */
    abstract fun buildTag(pkg: Package): String?
}
