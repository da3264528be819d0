package unnamed

import com.sun.jna.Pointer

/** The program's tray icon; [trayIconPtr] is its native handle where the OS gives one (else null pointer). */
class TrayIcon(val icon: java.awt.TrayIcon, val trayIconPtr: Pointer? = null)
