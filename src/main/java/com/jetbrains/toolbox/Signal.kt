package com.jetbrains.toolbox

import java.util.concurrent.CopyOnWriteArrayList

/** Handle of a signal subscription; closing it removes the handler. */
fun interface Subscription<T> {
    fun close()
}

/** A simple in-process signal: handlers subscribe, the owner emits. */
class Signal<T> {
    private val handlers = CopyOnWriteArrayList<(T) -> Unit>()

    fun subscribe(handler: (T) -> Unit): Subscription<T> {
        handlers.add(handler)
        return Subscription { handlers.remove(handler) }
    }

    fun emit(value: T) = handlers.forEach { it(value) }
}
