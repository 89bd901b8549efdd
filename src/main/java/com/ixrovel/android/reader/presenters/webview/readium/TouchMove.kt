/*
 * State of one selection drag: the handle size and the starting touch are fixed, and only
 * horizontal changes, starting out true.
 */
package com.ixrovel.android.reader.presenters.webview.readium

import com.ixrovel.android.reader.model.TouchInfo

/**
 * A selection drag from its start: it stays [horizontal] while every move goes the start's
 * horizontal way. [handleHeight] is the size of the selection handles, in pixels.
 */
class TouchMove(val handleHeight: Int, val start: TouchInfo) {
    var horizontal = true
}
