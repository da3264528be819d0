package unnamed

import com.sun.jna.Callback

object NativeCallbackHolder {
    // Keeps strong references to callbacks handed to native code.
    private val nativeCallbacks = mutableListOf<Callback>()

    fun <T : Callback> hold(callback: T): T = callback.also {
        nativeCallbacks.add(callback)
    }

    fun drop(callback: Callback): Boolean = nativeCallbacks.remove(callback)
}
