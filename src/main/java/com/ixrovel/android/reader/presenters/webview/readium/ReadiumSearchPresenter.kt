/*
 * Runs Readium searches through ReadiumJsApi. Next and previous each start a named task that calls
 * search with a forward flag of true or false. Closing runs the superclass cleanup and then posts
 * a SearchCloseTask.
 */
package com.ixrovel.android.reader.presenters.webview.readium

import com.ixrovel.android.reader.presenters.ReaderPresenter
import com.ixrovel.android.reader.presenters.webview.epub3.Epub3SearchPresenter

class ReadiumSearchPresenter(presenter: ReaderPresenter) : Epub3SearchPresenter(presenter) {

    var readiumJsApi: ReadiumJsApi? = null

    override fun searchPrevious(searchString: String) {
        startTask("SearchPreviousTask", Runnable { readiumJsApi!!.search(searchString, false) })
    }

    override fun searchNext(searchString: String) {
        startTask("SearchNextTask", Runnable { readiumJsApi!!.search(searchString, true) })
    }

    override fun onSearchClosed() {
        super.onSearchClosed()
        startTask("OnSearchClosedTask", Runnable {
            val api = readiumJsApi!!
            // The close task is posted to the API's mainThread rather than run inside the
            // background task.
            api.mainThread.post(ReadiumJsApi.SearchCloseTask(api))
        })
    }
}
