/*
 * Supplies a row-scoped button with an empty click action, labeled by the first entry of a
 * two-entry table that is decoded once when the object initializes.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Button

internal object ButtonBeforeTabs {
    private val strings = decodeStrings()

    @JvmField
    val content: @Composable RowScope.() -> Unit = {
        Button(
            strings[0],
            onClick = {},
        )
    }

    // Each segment after the first is prefixed by a char holding its length
    private fun decodeStrings(): Array<String> {
        val buffer = Array<String>(2) { "" }
        val source = ""
        if (source.isEmpty()) return Array(2) { "" }
        // The first segment is 23 chars long. Each later length is read from the char after the
        // previous segment, which the next begin skips.
        var segmentSize = 23
        var index = 0
        var offset = -1
        val end = source.length
        out@while (true) {
            val begin = offset + 1
            val chars = source.substring(begin, begin + segmentSize).toCharArray()
            // A one-char segment is first XORed with an extra constant.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 73).toChar()
            }
            var cursor = 0
            while (chars.size > cursor) {
                val mask =
                    when (cursor % 7) {
                        0 -> 82
                        1 -> 78
                        2 -> 45
                        3 -> 117
                        4 -> 26
                        5 -> 70
                        else -> 73
                    }
                // Each char is XORed with 26 xor a mask chosen by cursor mod 7, so cursor 8 picks
                // 78.
                chars[cursor] = (chars[cursor].code xor (26 xor mask)).toChar()
                cursor += 1
            }
            buffer[index] = String(chars).intern()
            index++
            offset = begin + segmentSize
            if (offset >= end) {
                break@out
            }
            segmentSize = source[offset].code
        }
        return buffer
    }
}
