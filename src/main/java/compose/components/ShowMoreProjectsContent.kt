/*
 * Supplies row content for the show-more control: a caption, a small spacer and the Expand icon
 * turned 90 degrees, both labels translated from a string table. The table is filled by two unpack
 * calls that append to the same list, so the second call's strings follow the first call's.
 */
package compose.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import com.jetbrains.toolbox.i18n.i18n
import jewel.getUnit
import jewel.icons.Icon
import jewel.icons.icon.Expand

/**
 * The first call reads from chunk length 23 with key 26. The second starts from length 6 with key
 * 64, and each call XORs with its own key.
 */
private val strings: Array<String> = mutableListOf<String>().also { target ->
    unpack("", 23, 26, target)
    // Entries from this call come after the previous call's entries. If the previous call produced
    // two entries, this call's first entry is index 2.
    unpack("", 6, 64, target)
}.toTypedArray()

internal val ShowMoreProjectsContent: @Composable RowScope.() -> Unit = {
    val caption: String = i18n.tr(strings[3])
    Text(
        caption,
        style = MaterialTheme.typography.body2
    )
    Spacer(Modifier.size(getUnit(0.55)))
    Icon(
        Icon.Expand,
        i18n.tr(strings[2]),
        Modifier.rotate(90.0f).size(getUnit(1.125))
    )
}

// Splits a packed constant into its length-prefixed parts and decodes each one.
private fun unpack(packed: String, firstLength: Int, key: Int, target: MutableList<String>) {
    // Empty input still adds two entries, so later indexes keep their positions.
    if (packed.isEmpty()) return repeat(2) { target.add("") }
    var length = firstLength
    var index = -1
    while (true) {
        index++
        target.add(decode(key, prepareChars(packed.substring(index, index + length))))
        index += length
        if (index >= packed.length) {
            return
        }
        // The char after a chunk gives the next chunk's length. With firstLength 6, chars 0–5 are
        // decoded, the length is read at 6, and the next chunk starts at 7.
        length = packed[index].code
    }
}

private fun prepareChars(value: String): CharArray {
    val chars = value.toCharArray()
    // A one-char chunk gets an extra XOR with 0x4d before decode.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x4d).toChar()
    }
    return chars
}

// Reverses the XOR masking applied to the string constants of this file.
private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask cycles every seven chars, and each char is XORed with key xor mask.
        val mask = when (index % 7) {
            0 -> 4
            1 -> 103
            2 -> 112
            3 -> 27
            4 -> 86
            5 -> 6
            else -> 77
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
