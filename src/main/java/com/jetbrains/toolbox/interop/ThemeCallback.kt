/*
 * JNA callback through which native code reports whether the system theme is dark.
 */
package com.jetbrains.toolbox.interop

import com.sun.jna.Callback

/** Told by the OS whether its theme is dark. */
fun interface ThemeCallback : Callback {
    fun invoke(isSystemDark: Boolean)
}
