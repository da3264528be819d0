/*
 * Draws a disabled link button labeled by the second entry of a file-private two-entry table and
 * wired to DisabledLinkButtonAction. The table is decoded when the file's top-level values
 * initialize: a packed string is cut into length-prefixed chunks, and each chunk is unscrambled
 * with key 21.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import compose.components.LinkButton

internal object DisabledLinkButton {
    @Composable
    operator fun invoke(scope: RowScope) {
        LinkButton(
            decodedStrings[1],
            DisabledLinkButtonAction,
            enabled = false
        )
    }


}

// Decodes the scrambled string table: each chunk is prefixed by its length.
@Suppress("UNCHECKED_CAST")
private val decodedStrings: Array<String> = run {
    val result = arrayOfNulls<String>(2)
    var count = 0
    val packed = ""
    if (packed.isEmpty()) return@run Array(2) { "" }
    val length = "".length
    // The first chunk is 11 chars. Each later length is the char that follows the previous chunk.
    var chunkLength = '\u000b'.code
    var index = -1
    while (true) {
        index++
        result[count++] = unscramble(21, toChars(packed.substring(index, index + chunkLength)))
        index += chunkLength
        if (index >= length) {
            break
        }
        chunkLength = packed[index].code
    }
    result as Array<String>
}

private fun toChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x64).toChar()
    }
    return chars
}

private fun unscramble(key: Int, chars: CharArray): String {
    for (position in chars.indices) {
        // Each char is XORed with 21 xor a mask picked by position mod 7, so position 7 wraps back
        // to mask 110.
        val mask = when (position % 7) {
            0 -> 110
            1 -> 73
            2 -> 23
            3 -> 98
            4 -> 64
            5 -> 65
            else -> 100
        }
        chars[position] = (chars[position].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
