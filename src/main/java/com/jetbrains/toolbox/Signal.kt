/*
 * Provides an in-process signal. subscribe adds a handler and returns a Subscription that removes
 * it. emit calls every current handler in subscription order, with both methods synchronized on
 * the Signal.
 */
package com.jetbrains.toolbox

import java.util.concurrent.CopyOnWriteArrayList

/** Handle of a signal subscription; closing it removes the handler. */
fun interface Subscription<T> {
    fun close()
}

/** A simple in-process signal: handlers subscribe, the owner emits. With [keepUnheard], a value emitted while no handler listens goes to the next one that subscribes. */
class Signal<T>(private val keepUnheard: Boolean = false) {
    /**
     * Copy-on-write, so a handler that closes its subscription during emit does not disturb the
     * iteration.
     */
    private val handlers = CopyOnWriteArrayList<(T) -> Unit>()
    private var unheard: T? = null

    @Synchronized
    fun subscribe(handler: (T) -> Unit): Subscription<T> {
        handlers.add(handler)
        // Only the latest unheard value is kept, and it goes to the first new subscriber alone
        // before being cleared.
        unheard?.let { unheard = null; handler(it) }
        return Subscription { handlers.remove(handler) }
    }

    @Synchronized
    fun emit(value: T) = if (keepUnheard && handlers.isEmpty()) unheard = value else handlers.forEach { it(value) }
}
