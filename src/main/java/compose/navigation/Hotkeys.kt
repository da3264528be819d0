/*
 * Defines the app's keyboard shortcuts as Hotkey values built from AWT key codes. The menu
 * modifier is Meta (Command) on macOS and Control elsewhere. navigateBack is Escape with no
 * modifiers, with Alt+Left as a second Hotkey in its list.
 */
package compose.navigation

import com.jetbrains.toolbox.OS
import java.awt.event.KeyEvent

private val menuModifier = if (OS.isMac()) KeyEvent.VK_META else KeyEvent.VK_CONTROL

val navigateBack = Hotkey(emptyList(), KeyEvent.VK_ESCAPE, listOf(Hotkey(KeyEvent.VK_ALT, KeyEvent.VK_LEFT)))
val navigateToSettings = Hotkey(menuModifier, KeyEvent.VK_COMMA)
val navigateToKitchenSink = Hotkey(listOf(menuModifier, KeyEvent.VK_SHIFT), KeyEvent.VK_K)
val checkForUpdates = Hotkey(menuModifier, KeyEvent.VK_R)
val quitApp = Hotkey(menuModifier, KeyEvent.VK_Q)
val dragUp = Hotkey(KeyEvent.VK_UP)
val hideAvailableTools = Hotkey(listOf(menuModifier, KeyEvent.VK_SHIFT), KeyEvent.VK_H)
val projectHide = Hotkey(KeyEvent.VK_DELETE)
