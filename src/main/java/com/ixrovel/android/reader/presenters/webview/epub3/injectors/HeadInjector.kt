/*
 * Base for injectors whose tag does not depend on the page: buildTag just returns getContent for
 * the book's package, placed at the given position.
 */
package com.ixrovel.android.reader.presenters.webview.epub3.injectors

import org.readium.sdk.android.Package

/**
 * An injector of fixed content into the head of the pages: its tag is the content it gives for
 * the book.
 */
abstract class HeadInjector(position: InjectionPosition) : TagInjector(position) {

    /** The tags to put into the page's head. */
    abstract fun getContent(mPackage: Package): String

    override fun buildTag(pkg: Package): String? = getContent(pkg)
}
