/*
 * Provides the drag handle icon: a 2-unit Drag glyph in the surface's content colour whose pointer
 * turns into a hand on hover. Its content description is built once, when the file loads, by
 * passing a constant through prepareChars and then decode.
 */
package compose.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import jewel.getUnit
import jewel.icons.Icon
import jewel.icons.icon.Drag

/**
 * Built once at file initialization with key 17; because decode interns its result, every use
 * shares one String instance.
 */
private val contentDescription: String = decode(17, prepareChars(""))

internal val DragHandleIcon: @Composable () -> Unit = {
    Icon(
        Icon.Drag,
        contentDescription,
        Modifier.size(getUnit(2)).pointerHoverIcon(PointerIcon.Hand),
        MaterialTheme.colors.onSurface
    )
}

/**
 * Only a one-char input is changed here, its single char XORed with a fixed constant; longer
 * inputs reach decode untouched.
 */
private fun prepareChars(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x77).toChar()
    }
    return chars
}

// Reverses the XOR masking applied to the string constants of this file.
private fun decode(key: Int, chars: CharArray): String {
    // Works in place on the array it is given. Each char is XORed with key XOR mask, and the mask
    // repeats every seven chars, so chars 0, 7 and 14 share one mask.
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 64
            1 -> 18
            2 -> 111
            3 -> 119
            4 -> 103
            5 -> 39
            else -> 119
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
