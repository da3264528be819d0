/*
 * Builds the drag handle's tooltip by passing three things to HotkeyTooltip: a text translated
 * from a key decoded once at load, dragUp, and a Hotkey for the Down arrow key.
 */
package compose.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.i18n.i18n
import compose.jewel.HotkeyTooltip
import compose.navigation.Hotkey
import compose.navigation.dragUp
import java.awt.event.KeyEvent

/**
 * Decoded once at file load with key 76; i18n.tr translates it again on every composition of the
 * tooltip.
 */
private val tooltipKey: String = decode(76, prepareChars(""))

internal val DragHandleTooltip: @Composable () -> Unit = {
    HotkeyTooltip(
        i18n.tr(tooltipKey),
        dragUp,
        Hotkey(KeyEvent.VK_DOWN)
    )
}

/**
 * Only a one-char input is altered before decode; any other length passes through unchanged.
 */
private fun prepareChars(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x42).toChar()
    }
    return chars
}

// Reverses the XOR masking applied to the string constants of this file.
private fun decode(key: Int, chars: CharArray): String {
    // Overwrites the array in place, XORing each char with key XOR a mask that repeats every seven
    // chars.
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 52
            1 -> 8
            2 -> 18
            3 -> 5
            4 -> 121
            5 -> 58
            else -> 66
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
