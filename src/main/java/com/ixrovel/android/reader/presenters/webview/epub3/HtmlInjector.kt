package com.ixrovel.android.reader.presenters.webview.epub3

import logging.core.Logger
import com.hw.cookie.common.collections.MultiValueMapFactory
import com.ixrovel.android.reader.presenters.webview.epub3.injectors.InjectionPosition
import com.ixrovel.android.reader.presenters.webview.epub3.injectors.TagInjector
import org.readium.sdk.android.ManifestItem
import org.readium.sdk.android.Package
import org.readium.sdk.android.launcher.b.b_2
import java.nio.charset.Charset

/**
 * Hook that rewrites HTML and XHTML resources before they are shown. Positions run in
 * InjectionPosition declaration order, so each position's pattern is matched against content
 * already changed by earlier positions.
 */
open class HtmlInjector
/**
 * Constructor
 *
 * @param debug When false, every pre-processed HTML resource is logged.
 */
(
        /**
         * When false, every pre-processed HTML resource is logged.
         */
        private val debug: Boolean) : b_2 {

    /**
     * Map of all injectors.
     */
    private val injectors = MultiValueMapFactory.create<InjectionPosition, TagInjector>()

    /**
     * Add a new tag injector to the injectors.
     *
     * @param injector TagInjector
     */
    fun addInjector(injector: TagInjector) {
        // Filed under the position the injector reports when added; several injectors may share
        // one position.
        injectors.put(injector.position, injector)
    }

    /**
     * {@inheritDoc}
     */
    override fun a(data: ByteArray, mime: String, uriPath: String, item: ManifestItem,
                                mPackage: Package): ByteArray? {
        // Only intercept calls for HTML files.
        if (mime == "text/html" || mime == "application/xhtml+xml") {
            // Logging happens only when debug is false, as the constructor doc says.
            if (!debug) {
                Logger.debug("=== INJECT, PRE-PROCESSING HTML: $uriPath, MIME: $mime")
            }

            // The bytes are always decoded as UTF-8, whatever the document declares. Malformed
            // sequences become replacement characters rather than failing.
            val pak = Charset.forName("UTF-8")

            // Transform the data into an UTF-8 string.
            var content = String(data, pak)

            (0 until InjectionPosition.values().size)
                    .map { InjectionPosition.values()[it] }
                    .forEach {
                        // Build the tags to inject.
                        val tags = buildInjectedTags(it, mPackage)

                        // Inject the tags into the content.
                        content = org.readium.sdk.android.launcher.b.e.a(it.pattern, it.relativePosition == InjectionPosition.RelativePosition.AFTER, content, tags)
                    }

            // Kotlin's toByteArray() defaults to UTF-8, which matches the decoding above.
            return content.toByteArray()
        }
        // Null for every other MIME type. The match is exact, so a value with parameters such as
        // "text/html; charset=utf-8" is not intercepted.
        return null
    }

    /**
     * Build a list of tags to inject for the given position.
     *
     * @param position InjectionPosition
     * @param pkg      Package
     * @return String List of tags as a text.
     */
    private fun buildInjectedTags(position: InjectionPosition, pkg: Package): String {
        // Init variables.
        val buffer = StringBuilder("")

        // Injectors registered for this position.
        val injectorCollection = injectors.get(position)

        // Tags are concatenated in the collection's iteration order. If no injector matches, the
        // result is an empty string.
        injectorCollection

                // Keep the injectors that will inject in this position.
                .filter { position === it.position }

                // For each of those injectors.
                .forEach {
                    // Generate the tag to inject.
                    val tag = it.buildTag(pkg)

                    // Append to the buffer.
                    buffer.append(tag)
                }

        return buffer.toString()
    }

    companion object
}
