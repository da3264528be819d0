/*
 * Binds hotkeys to actions for as long as the composable stays in composition, by using
 * DisposableShortcutSubscription. A hotkey and all of its aliases are registered with the same
 * action. BoxWithHotkey adds a tooltip around content that has such a binding.
 * NavigateBackHotkeyEffect binds the navigateBack hotkey to the current navigator.
 */
package compose.jewel

import androidx.compose.foundation.TooltipArea
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.analytics.EventGenerator
import compose.navigation.Hotkey
import compose.navigation.navigateBack
import navigation.localNavigator
import unnamed.DisposableShortcutSubscription

@Composable
fun HotkeyEffect(hotkey: Hotkey, action: () -> Unit) =
    DisposableShortcutSubscription(hotkey) {
        addShortcut(hotkey, true, action)

        // Each alias runs the same action as the main hotkey, so pressing any of them triggers it.
        hotkey.aliases.forEach { addShortcut(it, true, action) }
    }

@Composable
fun Hotkey.BoxWithHotkey(
    tooltip: String,
    action: () -> Unit,
    block: @Composable () -> Unit
) {
    HotkeyEffect(this, action)

    TooltipArea(
        tooltip = {
            HotkeyTooltip(tooltip, this)
        }
    ) {
        block()
    }
}

@Composable
fun NavigateBackHotkeyEffect() {
    // The navigator is read from the composition local, and the action lambda captures this
    // instance.
    val navigator = localNavigator.current

    // Tags the back navigation with a hotkey source for event reporting.
    HotkeyEffect(navigateBack) { navigator.back(source = EventGenerator.hotkey) }
}
