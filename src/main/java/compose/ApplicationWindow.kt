/*
 * Describes the program window to its content: the frame, its native handle, default key handling
 * per event type, and shortcuts. Callers add a shortcut, keep the Shortcut that comes back, and
 * pass it to removeShortcut.
 */
package compose

import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import compose.navigation.Hotkey
import java.awt.Frame

/** The program's window as its content sees it: the AWT frame, its native handle and its shortcuts. */
interface ApplicationWindow {
    val window: Frame?
    val handle: Long
    val defaultKeyAction: MutableMap<KeyEventType, (KeyEvent) -> Boolean>

    /** Runs [action] (e.g. a native dialog) without the window hiding itself on focus loss. */
    fun preventWindowFocusLoss(action: () -> Unit)

    fun addShortcut(hotkey: Hotkey, onPreviewEvent: Boolean = true, action: () -> Unit): Shortcut

    fun removeShortcut(shortcut: Shortcut)
}
