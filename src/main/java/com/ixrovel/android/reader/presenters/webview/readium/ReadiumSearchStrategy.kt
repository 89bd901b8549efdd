/*
 * Starts Readium searches through the JavaScript API. search only requests a forward search and
 * always returns null.
 */
package com.ixrovel.android.reader.presenters.webview.readium

import com.hw.cookie.ebookreader.model.SearchResult
import com.ixrovel.android.reader.presenters.ReaderPresenter
import com.ixrovel.android.reader.presenters.model.SearchCriteria
import com.ixrovel.android.reader.presenters.webview.epub3.Epub3SearchStrategy

class ReadiumSearchStrategy(presenter: ReaderPresenter) : Epub3SearchStrategy(presenter) {

    var readiumJsApi: ReadiumJsApi? = null

    override fun search(searchCriteria: SearchCriteria): SearchResult? {
        readiumJsApi!!.search(searchCriteria.text, true)
        return null
    }

    override fun startSearch() {
        // The started flag lets this run once. It is set even when readiumJsApi is null, so a
        // later call after the API is attached posts nothing.
        if (!started) {
            started = true
            if (readiumJsApi != null) {
                val api = readiumJsApi!!
                api.mainThread.post(ReadiumJsApi.SearchStartTask(api))
            }
        }
    }
}
