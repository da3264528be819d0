// Stand-in for the program's native helper libraries (macOS and Windows), which this build does not have.
package com.jetbrains.toolbox.interop

import com.sun.jna.Pointer
import com.sun.jna.WString
import com.sun.jna.platform.win32.WinDef.HWND
import org.tinylog.kotlin.Logger

/**
 * Plain stand-in for the program's native macOS helper library, which this build does not have:
 * activation needs no native call here.
 */
object NativeInteropMacOs {
    fun allowActivation() {}
}

/**
 * Plain stand-in for the program's native Windows helper library, which this build does not have:
 * no shadow and no balloon; the folder chooser keeps the given folder.
 */
object NativeInteropWin32 {
    fun enableVistaShadow(hwnd: HWND) {}

    fun showNotification(trayIcon: Pointer?, title: WString, message: WString) {
        Logger.info("Notification: $message")
    }

    fun selectFolder(hwnd: HWND, initial: WString): WString = initial
}
