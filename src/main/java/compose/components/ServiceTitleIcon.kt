/*
 * Shows the Space icon inside a tooltip area. The tooltip text is entry 0 of a table that unpack
 * builds at file load, with decode unmasking each length-prefixed chunk. The composable lambda
 * takes the icon's content description and passes it on to ServiceSpaceIcon.
 */
package compose.components

import androidx.compose.runtime.Composable
import compose.jewel.TooltipArea

private val strings: Array<String> = mutableListOf<String>().also { target ->
    unpack("", 5, 4, target)
}.toTypedArray()

/**
 * Each composition builds a new ServiceSpaceIcon and invokes it at once. The object holds nothing
 * but the description.
 */
internal val ServiceTitleIcon: @Composable (String) -> Unit = { iconDescription ->
    TooltipArea(strings[0]) {
        ServiceSpaceIcon(iconDescription)()
    }
}

// Splits a packed constant into its length-prefixed parts and decodes each one.
private fun unpack(packed: String, firstLength: Int, key: Int, target: MutableList<String>) {
    // Empty input still produces two entries, so reading index 0 stays in range.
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
        // The char that follows a chunk gives the next chunk's length. With firstLength 5, chars
        // 0–4 are decoded, the length is read at 5, and the next chunk starts at 6.
        length = packed[index].code
    }
}

private fun prepareChars(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0xb).toChar()
    }
    return chars
}

// Reverses the XOR masking applied to the string constants of this file.
private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask cycles with period seven, so char 7 is masked like char 0.
        val mask = when (index % 7) {
            0 -> 51
            1 -> 91
            2 -> 20
            3 -> 75
            4 -> 124
            5 -> 46
            else -> 11
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
