/*
 * Holds a Readium package, spine item and page together, exposing a page number derived from the
 * page and the spine item's idRef.
 */
package com.ixrovel.android.reader.presenters.webview.readium

import org.readium.sdk.android.SpineItem
import org.readium.sdk.android.launcher.model.Page

class ReadiumPageInfo(
    val pckg: org.readium.sdk.android.Package,
    private val spineItem: SpineItem,
    val page: Page
) {

    fun getPageNumber(): Int {
        // Adds one to page.e(), so a value of 0 reports 1.
        return page.e() + 1
    }

    fun getSpineIdRef(): String {
        return spineItem.idRef
    }

    override fun toString(): String {
        return "ReadiumPageInfo{" +
                "page=" + page +
                ", pckg=" + pckg +
                ", spineItem=" + spineItem +
                '}'
    }
}
