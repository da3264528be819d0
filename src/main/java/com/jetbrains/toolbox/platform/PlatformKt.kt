/*
 * On Windows, sets a Compose window's extended style and z-order through JNA's User32: outside
 * window mode it becomes topmost and non-activating, otherwise its extended styles are cleared and
 * it is raised to the top. Any error is logged, not thrown.
 */
@file:JvmName("PlatformKt")

package com.jetbrains.toolbox.platform

import androidx.compose.ui.awt.ComposeWindow
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.interop.NativeInteropWin32
import com.sun.jna.Pointer
import com.sun.jna.platform.win32.User32
import com.sun.jna.platform.win32.WinDef.HWND
import com.sun.jna.platform.win32.WinUser
import org.tinylog.kotlin.Logger

const val WS_EX_TOPMOST = 8
const val WS_EX_NOACTIVATE = 134217728

/**
 * Win32 SetWindowPos sentinels: 0 places the window at the top, -1 makes it topmost.
 */
val HWND_TOP: HWND = HWND(Pointer.createConstant(0))

val HWND_TOPMOST: HWND = HWND(Pointer.createConstant(-1))

fun ComposeWindow.setupWindowPlatformSpecific(windowMode: Boolean) {
    if (!OS.isWindows()) return
    try {
        // Wraps the native handle as an HWND.
        val hwnd: HWND = HWND(Pointer(windowHandle))
        // Outside window mode the window stays on top and does not take focus
        User32.INSTANCE.SetWindowLong(hwnd, WinUser.GWL_EXSTYLE, if (windowMode) 0 else WS_EX_TOPMOST or WS_EX_NOACTIVATE)
        // Only the z-order changes
        User32.INSTANCE.SetWindowPos(hwnd, if (windowMode) HWND_TOP else HWND_TOPMOST, 0, 0, 0, 0, WinUser.SWP_NOSIZE or WinUser.SWP_NOMOVE)
        NativeInteropWin32.enableVistaShadow(hwnd)
    } catch (e: Throwable) {
        // Catching Throwable also covers JNA linkage errors.
        Logger.error(e)
    }
}
