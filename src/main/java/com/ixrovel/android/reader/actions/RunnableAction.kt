/*
 * Wraps a Runnable as a named CancellableTask whose cancel() runs that Runnable through
 * RunnableUtils.run.
 */
package com.ixrovel.android.reader.actions

import com.ixrovel.util.RunnableUtils

class RunnableAction(private val action: Runnable, actionName: String) : CancellableTask() {
    init {
        this.name = actionName
    }

    override fun cancel() {
        RunnableUtils.run(this.action)
    }
}
