/*
 * Drives a Readium-rendered EPUB by building Readium-specific sub-presenters through the factory
 * overrides and forwarding navigation to a ReadiumJsApi. The readiumJsApi field starts as a
 * placeholder whose callback and text zoom listener only log errors. attachReadiumJsApi swaps in a
 * new instance and pushes it into every sub-presenter, so it has to run before page turns,
 * openPage or loadBookStorage reach a working API. loadBookStorage gathers storage on an IO thread
 * and then opens the book on the main thread. Each pagination callback then flows through
 * onPaginationChanged, which updates page info, location, TOC, page state, optional speech and
 * progress.
 */
package com.ixrovel.android.reader.presenters.webview.readium

import android.graphics.BitmapFactory
import logging.core.Logger
import com.hw.cookie.common.collections.ActionMap
import com.hw.cookie.ebookreader.engine.readium.ReadiumLocation
import com.ixrovel.android.library.BookariApplication
import com.ixrovel.android.library.callbacks.LibraryComponent
import com.ixrovel.android.library.model.AndroidDeviceInformation
import com.ixrovel.android.prefs.ReaderPreferenceManager
import com.ixrovel.android.reader.activities.BookOpenCommand
import com.ixrovel.android.reader.presenters.AudioPresenter
import com.ixrovel.android.reader.presenters.TocPresenter
import com.ixrovel.android.reader.presenters.webview.epub3.DefaultEpub3TocPresenter
import com.ixrovel.android.reader.presenters.webview.epub3.Epub3HighlightPresenter
import com.ixrovel.android.reader.presenters.webview.epub3.Epub3BoxPresenter
import com.ixrovel.android.reader.presenters.webview.epub3.Epub3Presenter
import com.ixrovel.android.reader.presenters.webview.epub3.Epub3SearchPresenter
import com.ixrovel.android.reader.presenters.webview.epub3.Epub3SearchStrategy
import com.ixrovel.android.reader.presenters.webview.epub3.Epub3ThemePresenter
import com.ixrovel.android.reader.presenters.webview.readium.storage.Namespace
import com.ixrovel.android.reader.views.ReaderView
import com.ixrovel.assimil.de.en_uk.german.R
import com.ixrovel.library.services.readerengines.ReaderSDK
import com.ixrovel.utils.ReadiumThemeBuilder
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap
import java.util.concurrent.Callable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.apache.commons.lang.StringUtils

class SelectionPresenter(serviceProvider: LibraryComponent, readerView: ReaderView, bookOpenCommand: BookOpenCommand, readerPreferences: ReaderPreferenceManager, readerSDK: ReaderSDK) : Epub3Presenter(serviceProvider, readerView, bookOpenCommand, readerPreferences, readerSDK) {

    /**
     * Placeholder API kept until attachReadiumJsApi replaces it. Calls made before then go to this
     * instance.
     */
    private var readiumJsApi = ReadiumJsApi(EmptyJsApiCallback, ReadiumJsApi.TextZoomListener { textZoom -> Logger.error("Empty call to set textZoom: $textZoom") }, readerView)

    init {
        val application = BookariApplication.getInstance()
        // The separator bitmap is decoded once, at construction, from the application resources.
        setPageSeparator(BitmapFactory.decodeResource(application.resources, R.drawable.book_pages_separator))
    }

    override fun createAudioPresenter(readerView: ReaderView): AudioPresenter {
        return ReadiumTtsPresenter(readerView, this)
    }

    override fun getTableOfContentsPresenter(): TocPresenter {
        return compatTocPresenter
    }

    /**
     * This cast throws ClassCastException if tocPresenter holds any other TOC presenter type.
     */
    val compatTocPresenter: DefaultEpub3TocPresenter
        get() = tocPresenter as DefaultEpub3TocPresenter

    protected override fun createThemePresenter(readerView: ReaderView): Epub3ThemePresenter {
        return ReadiumThemePresenter(this, readerView.readerChrome.activity)
    }

    protected override fun createBoxPresenter(): Epub3BoxPresenter {
        return ReadiumAnnotationPresenter(this)
    }

    protected override fun createAnnotationPresenter(): Epub3HighlightPresenter {
        // The cast throws unless annotationPresenter already holds a ReadiumAnnotationPresenter.
        return ReadiumHighlightPresenter(this, annotationPresenter as ReadiumAnnotationPresenter)
    }

    protected override fun createSearchPresenter(): Epub3SearchPresenter {
        return ReadiumSearchPresenter(this)
    }

    protected override fun createSelectionPresenter(): Epub3SearchStrategy {
        return ReadiumSearchStrategy(this)
    }

    /**
     * Each cast below matches the type that the create methods above return. If a sub-presenter
     * were built with another type, attaching would throw partway through, leaving some presenters
     * on the old API.
     */
    fun attachReadiumJsApi(readiumJsApi: ReadiumJsApi) {
        this.readiumJsApi = readiumJsApi
        (themePresenter as ReadiumThemePresenter).readiumJsApi = readiumJsApi
        val readiumHighlightPresenter = highlightPresenter as ReadiumHighlightPresenter
        readiumHighlightPresenter.readiumJsApi = readiumJsApi
        readiumHighlightPresenter.selectionEditorStrategy.readiumJsApi = readiumJsApi
        (searchPresenter as ReadiumSearchPresenter).readiumJsApi = readiumJsApi
        (downgradedSearchPresenter as ReadiumSearchStrategy).readiumJsApi = readiumJsApi
        (ttsPresenter as ReadiumTtsPresenter).readiumJSApi = readiumJsApi
    }

    protected override fun onBookOpened() {
        super.onBookOpened()
        // The display refresh is posted to the host only after the base class has finished its
        // open handling.
        runOnHost({ refreshDisplay(true) })
    }

    override fun onDisplayChanged() {
        val bookReader = getBookReader()
        if (!isLoading()) {
            val settings = bookReader.viewerSettings
            // Viewer settings are reapplied only when no load is in progress and settings.b() is
            // false.
            if (!settings.b()) {
                bookReader.applyViewerSettings()
            }
        }
    }

    override fun onDisplaySettingsChanged() {
        val bookReader = getBookReader()
        if (!isLoading()) {
            val settings = bookReader.viewerSettings
            if (!settings.b()) {
                bookReader.applyViewerSettings()
            }
        }
    }

    protected override fun openPage(openPageRequest: org.readium.sdk.android.launcher.model.OpenPageRequest) {
        // This delegates to whichever API is currently attached.
        readiumJsApi.openPage(openPageRequest)
    }

    fun onPaginationChanged(paginationInfo: org.readium.sdk.android.launcher.model.PaginationInfo) {
        val openPages = paginationInfo.a()
        if (openPages.isEmpty()) {
            Logger.debug("onPaginationChanged, openPages is Empty ! $openPages")
            return
        }
        // Only the last entry of the open pages is used. A null entry, a missing package or a
        // missing view ends the callback without any update.
        val openPage = openPages[openPages.size - 1] as org.readium.sdk.android.launcher.model.Page?
        if (openPage == null || bookPackage == null || readerView == null) return
        // The flag is read and cleared before posting, so only this pagination starts speech. A
        // later callback speaks only if the flag is set again.
        val speakAfter = speakAfterPagination
        speakAfterPagination = false
        runOnHost({
            val spineItem = bookPackage.getSpineItem(openPage.c())
            val readiumPageInfo = ReadiumPageInfo(bookPackage, spineItem, openPage)
            Logger.debug("onPaginationChanged, readiumPageInfo: $readiumPageInfo")
            val bookReader = getBookReader()
            bookReader.setPageInfo(readiumPageInfo)

            val pageIndex = openPage.d()
            val location = buildLocationJson(paginationInfo, openPage, pageIndex)

            // StringUtils.equals is null-safe. On the first callback lastLocation is still unset,
            // so changed is true unless location is null too.
            val changed = !StringUtils.equals(lastLocation, location)
            lastLocation = location
            bookReader.setCurrentLocation(location)


            onOpenPagesChanged(openPages, readiumPageInfo)

            onPageChanged(openPage, readiumPageInfo, location, changed)

            // Speech reopens the page from the reader's current state and then starts speaking. If
            // that state fails to parse as JSON, the error is logged and speaking still starts.
            if (speakAfter) {
                val currentState = bookReader.getCurrentState()
                Logger.debug("currentState: $currentState")
                try {
                    val pageSpeechData = org.readium.sdk.android.launcher.model.OpenPageRequest.b(currentState)
                    readiumJsApi.openPage(pageSpeechData)
                } catch (e: JSONException) {
                    Logger.error(e)
                }

                readiumJsApi.startSpeaking()
            }

            // Loading is hidden and progress updated only after all page handling above has
            // finished.
            readerView.setLoadingVisible(false)

            updateProgress(false, 0)
        })
    }

    protected override fun updateToc(openPages: List<org.readium.sdk.android.launcher.model.Page>, readiumPageInfo: ReadiumPageInfo) {
        // TOC items are chosen by the spine idref of the current page, not by the full list of
        // open pages.
        val list = compatTocPresenter.getSpineItemTocItems(readiumPageInfo.getSpineIdRef())
        readiumJsApi.updateTocItems(list)
    }

    /**
     * Adds a percent field to the pagination's location JSON, computed as openPage.a() /
     * openPage.b() + pageIndex in floating point. For example, 1, 4 and page index 2 give 1.0 / 4
     * + 2 = 2.25. If the location is not valid JSON, or the result is NaN or infinite (which
     * JSONObject.put rejects), the error is logged and the raw location string is returned.
     */
    private fun buildLocationJson(paginationInfo: org.readium.sdk.android.launcher.model.PaginationInfo, openPage: org.readium.sdk.android.launcher.model.Page, pageIndex: Int): String {
        var location = paginationInfo.b("location")
        try {
            val json = JSONObject(paginationInfo.b("location"))
            json.put("percent", openPage.a().toDouble() / openPage.b() + pageIndex)
            location = json.toString()
        } catch (e: JSONException) {
            Logger.error(e)
        }

        return location
    }

    /**
     * The storage map is built lazily on an IO thread. The book is then opened on the main thread,
     * and bindToLifecycle ties the subscription to the activity's lifecycle.
     */
    fun loadBookStorage() {
        val storages = Observable
                .defer(Callable {
                    val mnoStorage = ActionMap.create<Namespace, Any?>()
                    mnoStorage.put(Namespace.LOCAL_STORAGE, storageProvider.getLocalStorage())
                    mnoStorage.put(Namespace.AUDIO, storageProvider.getStorage(Namespace.AUDIO))
                    mnoStorage.put(Namespace.FILE, storageProvider.getStorage(Namespace.FILE))
                    Observable.just(mnoStorage)
                })

        storages.compose(readerView.readerChrome.activity.bindToLifecycle<ActionMap<Namespace, Any?>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<ActionMap<Namespace, Any?>> { mnoStorage ->
                    val annotation = getCurrentAnnotation()
                    val location = ReadiumLocation(annotation)
                    Logger.debug("Location: $location")
                    var openPageRequestData: org.readium.sdk.android.launcher.model.OpenPageRequest? = null
                    // A CFI is preferred over an element id. An invalid location, or one with
                    // neither value, leaves the request null, and the book is opened without a
                    // target page.
                    if (location.isValid()) {
                        if (StringUtils.isNotEmpty(location.cfi)) {
                            openPageRequestData = org.readium.sdk.android.launcher.model.OpenPageRequest.a(location.idref, location.cfi)
                        } else if (StringUtils.isNotEmpty(location.elementId)) {
                            openPageRequestData = org.readium.sdk.android.launcher.model.OpenPageRequest.b(location.idref, location.elementId)
                        }
                        Logger.debug("openPageRequestData: $openPageRequestData")
                    }
                    // Column count and pagination are set before openBook, so the viewer settings
                    // passed to it reflect them.
                    webViewFragment.updateColumnCount()
                    val bookReader = getBookReader()
                    bookReader.setPagination(pagination)
                    val settings = bookReader.viewerSettings

                    val readiumThemeBuilder = (themePresenter.themeBuilder as ReadiumThemeBuilder)

                    val map = HashMap<String, String>()
                    map["name"] = AndroidDeviceInformation.getInstance().applicationName
                    map["version"] = AndroidDeviceInformation.getInstance().versionName
                    // The reading system name and version are sent before the book is opened.
                    readiumJsApi.setReadingSystem(map)

                    readiumJsApi.openBook(bookPackage, settings, openPageRequestData, mnoStorage)
                    themePresenter.applyTheme(bookReader, readiumThemeBuilder)
                    // The theme and web view settings are applied only after openBook has been
                    // issued.
                    webViewFragment.updateSettings(settings)
                })

    }

    /**
     * Page turns go straight to the attached API; the base class is not involved.
     */
    override fun turnPageRight() {
        readiumJsApi.openPageRight()
    }

    override fun turnPageLeft() {
        readiumJsApi.openPageLeft()
    }

    protected override fun refreshLayout() = schedule(0, 500, { readiumJsApi.refresh() })

    /**
     * Used only by the placeholder API: every message it receives is logged as an error.
     */
    private object EmptyJsApiCallback : org.readium.sdk.android.launcher.model.d_2.a_2 {
        override fun a(msg: String) {
            Logger.error("Empty call: $msg")
        }
    }
}
