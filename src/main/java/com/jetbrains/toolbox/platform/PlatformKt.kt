@file:JvmName("PlatformKt")

package com.jetbrains.toolbox.platform

import androidx.compose.ui.awt.ComposeWindow
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.interop.NativeInteropWin32
import com.sun.jna.Pointer
import com.sun.jna.platform.win32.User32
import com.sun.jna.platform.win32.WinDef.HWND
import org.tinylog.kotlin.Logger

const val WS_EX_TOPMOST = 8
const val WS_EX_NOACTIVATE = 134217728

val HWND_TOP: HWND = HWND(Pointer.createConstant(0))

val HWND_TOPMOST: HWND = HWND(Pointer.createConstant(-1))

fun ComposeWindow.setupWindowPlatformSpecific(windowMode: Boolean) {
    if (!OS.isWindows()) return
    try {
        val hwnd: HWND = HWND(Pointer(windowHandle))
        // -20 is GWL_EXSTYLE: outside window mode the window stays on top and does not take focus
        User32.INSTANCE.SetWindowLong(hwnd, -20, if (windowMode) 0 else 8 or 134217728)
        // 3 is SWP_NOSIZE | SWP_NOMOVE, so only the z-order changes
        User32.INSTANCE.SetWindowPos(hwnd, if (windowMode) HWND_TOP else HWND_TOPMOST, 0, 0, 0, 0, 3)
        NativeInteropWin32.enableVistaShadow(hwnd)
    } catch (e: Throwable) {
        Logger.error(e)
    }
}
