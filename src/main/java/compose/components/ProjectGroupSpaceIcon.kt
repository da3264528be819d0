/*
 * Draws the Space vector icon beside a project group title, with the given text as its content
 * description. The companion builds a path string once, when the class loads, through this file's
 * prepareChars and decode.
 */
package compose.components

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import jewel.icons.Icon
import jewel.icons.icon.Space

/**
 * One instance per title; invoke may run on every recomposition, and rememberVectorPainter keeps
 * the painter between passes.
 */
internal class ProjectGroupSpaceIcon(val iconDescription: String) {
    @Composable
    operator fun invoke() {
        // the icon's resource path is a hidden string: the Space icon stands in for it
        Image(rememberVectorPainter(Icon.Space), iconDescription)
    }

    companion object {
        private val painterPath: String = decode(23, prepareChars(""))
    }
}

/**
 * Only a one-char input is altered, XORed with a constant; other inputs pass through.
 */
private fun prepareChars(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x58).toChar()
    }
    return chars
}

// Reverses the XOR masking applied to the string constants of this file.
private fun decode(key: Int, chars: CharArray): String {
    // Works in place: each char is XORed with key XOR a mask that repeats every seven chars, and
    // the result is interned.
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 127
            1 -> 12
            2 -> 64
            3 -> 50
            4 -> 32
            5 -> 30
            else -> 88
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
