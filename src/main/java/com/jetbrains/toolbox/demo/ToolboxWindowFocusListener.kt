/*
 * Turns window focus events into shown and hidden callbacks for a Compose window; events from
 * other window types are ignored.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.ui.awt.ComposeWindow
import java.awt.event.WindowEvent
import java.awt.event.WindowFocusListener

/** Reports the popup shown when it gains focus, and hidden when focus leaves for a window that is not its own. */
class ToolboxWindowFocusListener(
    private val windowMode: Boolean,
    private val onShown: (ComposeWindow) -> Unit,
    private val onHidden: (ComposeWindow) -> Unit,
) : WindowFocusListener {
    /**
     * Checked only on focus loss; focus gains are reported even while disabled.
     */
    var enabled = true

    override fun windowGainedFocus(e: WindowEvent) {
        (e.window as? ComposeWindow)?.let(onShown)
    }

    override fun windowLostFocus(e: WindowEvent) {
        val window = e.window as? ComposeWindow ?: return
        // oppositeWindow is null when focus goes to another application, and that case also hides
        // the popup. Focus moving to a window owned by the popup keeps it shown.
        if (enabled && !windowMode && e.oppositeWindow?.owner !== window) onHidden(window)
    }
}
