/*
 * Registers keyboard shortcuts on an ApplicationWindow and records each Shortcut the window
 * returns in the caller-supplied mutable list. Both overloads forward to window.addShortcut, and
 * onPreviewEvent defaults to true.
 */
package unnamed

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.nativeKeyCode
import compose.ApplicationWindow
import compose.Shortcut
import compose.navigation.Hotkey

class ShortcutSubscriptionScope(
    private val shortcuts: MutableList<Shortcut>,
    private val window: ApplicationWindow,
) {
    /**
     * Converts the Compose Key to its platform native key code and wraps that in a Hotkey before
     * registering it.
     */
    fun addShortcut(
        key: Key,
        onPreviewEvent: Boolean = true,
        action: () -> Unit,
    ) {
        shortcuts.add(
            window.addShortcut(
                Hotkey(key.nativeKeyCode),
                onPreviewEvent,
                action,
            )
        )
    }

    fun addShortcut(
        hotkey: Hotkey,
        onPreviewEvent: Boolean = true,
        action: () -> Unit,
    ) {
        shortcuts.add(
            window.addShortcut(
                hotkey,
                onPreviewEvent,
                action,
            )
        )
    }
}
