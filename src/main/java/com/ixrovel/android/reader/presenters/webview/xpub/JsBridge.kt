/*
 * Turns calls into script text and runs it through the loader given at construction. callJS builds
 * an xpub.callFunction call from a callback id and its arguments and hands it to loadJS. loadJS
 * wraps any script in an immediately invoked function, sends it as a javascript: URL, and posts
 * the load to the Android main thread.
 */
package com.ixrovel.android.reader.presenters.webview.xpub

import com.ixrovel.android.reader.presenters.webview.readium.ReadiumStorageManager
import logging.core.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import org.apache.commons.lang.ArrayUtils
import org.json.JSONObject
import org.readium.sdk.android.launcher.model.d_2

class JsBridge(private val mJSLoader: d_2.a_2) {

    @JvmField
    var storageManager: ReadiumStorageManager? = null

    /**
     * Builds a call of the form xpub.callFunction(id, args...). CharSequence arguments are written
     * as quoted script strings (quotes, backslashes and line breaks escaped), and other arguments use
     * their string form.
     */
    fun callJS(callbackId: Int?, vararg args: Any) {
        // Without an id the call is dropped with an error log, so nothing reaches the page.
        if (callbackId == null) {
            Logger.error("callJS not triggered because callbackId is null when calling function " + "xpub.callFunction")
            return
        }

        // For id 3 and the arguments "a" and 5, the text built is xpub.callFunction(3, "a", 5).
        val jsCall = StringBuilder("xpub.callFunction")
        jsCall.append("(")
        jsCall.append(callbackId)
        if (ArrayUtils.isNotEmpty(args)) {
            for (arg in args) {
                jsCall.append(", ")
                if (arg is CharSequence) {
                    jsCall.append(JSONObject.quote(arg.toString()))
                } else {
                    jsCall.append(arg)
                }
            }
        }
        jsCall.append(")")
        loadJS(jsCall)
    }

    fun loadJS(js: CharSequence) {
        Logger.debug("loadJS: " + js)
        // The loader always runs on the main thread, whatever thread called, and loadJS returns
        // before the script runs.
        AndroidSchedulers.mainThread().scheduleDirect {
            mJSLoader.a("javascript:(function(){" + js + "})()")
        }
    }
}
