/*
 * Drives a Readium-based EPUB page inside a web view fragment and keeps the book reader's location
 * in step with what the engine shows. A reload posts a ReloadRunnable that rebuilds an open-page
 * request from the current annotation, resets columns and pagination, opens the page, and then
 * reapplies the theme and settings. When the engine reports pagination, onPaginationChanged takes
 * the last open page and, on the host, builds the page info and a JSON location string, stores
 * them in the book reader and notifies the page listeners. Theme handling goes through
 * TextZoomPresenter, which maps the viewer settings to the web view's text zoom.
 */
package com.ixrovel.android.reader.presenters.webview.xpub

import com.hw.cookie.ebookreader.engine.readium.ReadiumLocation
import com.hw.cookie.ebookreader.model.Annotation
import com.ixrovel.android.library.callbacks.LibraryComponent
import com.ixrovel.android.prefs.ReaderPreferenceManager
import com.ixrovel.android.reader.activities.BookOpenCommand
import com.ixrovel.android.reader.presenters.webview.epub3.Epub3Presenter
import com.ixrovel.android.reader.presenters.webview.epub3.Epub3ThemePresenter
import com.ixrovel.android.reader.presenters.webview.readium.ReadiumPageInfo
import com.ixrovel.android.reader.views.ReaderView
import com.ixrovel.android.reader.views.readium.ReadiumReaderView
import com.ixrovel.library.services.readerengines.ReaderSDK
import com.ixrovel.utils.ReadiumThemeBuilder
import logging.core.Logger
import org.apache.commons.lang.StringUtils
import org.json.JSONException
import org.json.JSONObject
import org.readium.sdk.android.SpineItem
import org.readium.sdk.android.launcher.model.OpenPageRequest
import org.readium.sdk.android.launcher.model.Page
import org.readium.sdk.android.launcher.model.PaginationInfo

class ReadiumPagePresenter(
    serviceProvider: LibraryComponent,
    readerView: ReaderView,
    bookOpenCommand: BookOpenCommand,
    readerPreferences: ReaderPreferenceManager,
    readerSDK: ReaderSDK
) : Epub3Presenter(serviceProvider, readerView, bookOpenCommand, readerPreferences, readerSDK) {

    /**
     * Reads the presenter's state when it runs, not when reload() is called, so the annotation
     * used is the one current at that moment.
     */
    class ReloadRunnable(private val presenter: ReadiumPagePresenter) : Runnable {

        override fun run() {
            val annotation = presenter.currentAnnotation
            val location = ReadiumLocation(annotation)
            Logger.debug("Location: $location")

            var data: OpenPageRequest? = null
            // An invalid location leaves the request null, and that null is still passed to
            // openPage and on to loadOpenPageRequest.
            if (location.isValid()) {
                data = OpenPageRequest.a(location.idref, location.cfi)
                Logger.debug("openPageRequestData: $data")
            }

            // Columns and pagination are updated before openPage, so the page request goes out
            // after both are in place.
            presenter.webViewFragment.updateColumnCount()

            val bookReader = presenter.bookReader
            bookReader.setPagination(presenter.pagination)

            val viewerSettings = bookReader.viewerSettings
            val themeBuilder = presenter.themePresenter.themeBuilder as ReadiumThemeBuilder

            presenter.openPage(data)
            // The theme is applied after the page request, and the viewer settings taken above are
            // sent to the fragment last.
            presenter.themePresenter.applyTheme(bookReader, themeBuilder)

            presenter.webViewFragment.updateSettings(viewerSettings)
        }
    }

    /** The book is laid out again in the page, with the engine's settings (font size, theme). */
    override fun reload() {
        post(ReloadRunnable(this))
    }

    override fun createThemePresenter(readerView: ReaderView): Epub3ThemePresenter {
        // The cast requires the view to be a ReadiumReaderView; any other ReaderView throws
        // ClassCastException here.
        return TextZoomPresenter(this, readerView as ReadiumReaderView)
    }

    override fun applyAnnotation(position: Annotation) {
        // Saves the position by copying the reader's current location, which onPaginationChanged
        // keeps up to date.
        position.location = bookReader.currentLocation
    }

    override fun openPage(openPageRequestData: OpenPageRequest?) {
        webViewFragment.loadOpenPageRequest(openPageRequestData)
    }

    /**
     * After the base handling runs, the fragment is sent the reader's viewer settings again so the
     * page reflects the new zoom.
     */
    override fun onTextZoomChanged(textZoom: Int) {
        super.onTextZoomChanged(textZoom)

        val viewerSettings = bookReader.viewerSettings
        webViewFragment.updateSettings(viewerSettings)
    }

    fun onPaginationChanged(paginationInfo: PaginationInfo) {
        // If the list is empty, nothing is updated and only a debug log is written.
        val openPages = paginationInfo.a()
        if (!openPages.isEmpty()) {
            // The location is built from the last open page and the spine item of the package.
            val lastOpenPage: Page? = openPages[openPages.size - 1]
            // If the page, the package or the view is missing, the whole update is skipped without
            // a log.
            if (lastOpenPage != null && bookPackage != null && readerView != null) {
                // Everything below is read and written inside runOnHost, not on the thread that
                // reported the pagination.
                runOnHost(Runnable {
                    val spineItem = bookPackage.getSpineItem(lastOpenPage.c())
                    val readiumPageInfo = ReadiumPageInfo(bookPackage, spineItem, lastOpenPage)
                    Logger.debug("onPaginationChanged, readiumPageInfo: $readiumPageInfo")

                    val bookReader = bookReader
                    bookReader.setPageInfo(readiumPageInfo)

                    val spineItemIdref = lastOpenPage.d()
                    val readiumLocation = getLocationFromPaginationInfo(spineItem, lastOpenPage, spineItemIdref)
                    Logger.debug("onPaginationChanged, location: $readiumLocation")

                    // This compares against the previous location before overwriting it.
                    // StringUtils.equals treats two nulls as equal, so a repeat of the same string
                    // does not refresh the slider.
                    val shouldRefreshSlider = !StringUtils.equals(lastLocation, readiumLocation)
                    lastLocation = readiumLocation
                    bookReader.currentLocation = lastLocation

                    onOpenPagesChanged(openPages, readiumPageInfo)
                    onPageChanged(lastOpenPage, readiumPageInfo, readiumLocation, shouldRefreshSlider)

                    refreshPageState(false)

                    // Each page turn invalidates the pages (not forced) and hides the toolbar at
                    // once, with zero delay.
                    readerView.invalidatePages(false)
                    setToolbarVisible(false, 0)
                })
            }
        } else {
            Logger.debug("onPaginationChanged, openPages is Empty !!!" + openPages)
        }
    }

    /**
     * Wraps the package's CFI subpath for the spine item in a version 2 JSON location. For a() =
     * 3, b() = 10 and spineItemIdref = 2, percent is 3.0 / 10 + 2 = 2.3.
     */
    internal fun getLocationFromPaginationInfo(spineItem: SpineItem, openPage: Page, spineItemIdref: Int): String {
        var location = bookPackage.getCFISubpathForManifestItemWithID(spineItem.idRef)
        Logger.debug("getLocationFromPaginationInfo, location: " + location!!)
        try {
            // "percent" is the page fraction within the spine item, offset by the spine item index
            val locationAsJson = JSONObject()
                .put("version", 2)
                .put("cfi", location)
                .put("idref", spineItem.idRef)
                .put("elementCfi", "")
                .put("percent", (openPage.a().toDouble() / openPage.b()) + spineItemIdref)

            // On success the returned value is the JSON text, not the bare CFI subpath.
            location = locationAsJson.toString()
        } catch (e: JSONException) {
            // If put rejects a value, such as a NaN or infinite percent when b() is 0, the error
            // is logged and the plain CFI subpath is returned.
            Logger.error(e)
        }

        return location
    }

    override fun onOpenPageLeftStart() {
        Logger.debug("=== Open page LEFT")
    }

    override fun onOpenPageLeftEnd() {
        Logger.debug("=== Open page LEFT")
    }

    override fun getMaxPageCount(): Int {
        // A fixed count that does not depend on the book's spine or pagination.
        return 100
    }
}
