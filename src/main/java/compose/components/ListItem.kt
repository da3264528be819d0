/*
 * Describes one list entry: a key, a header flag, an enter callback and composable content that
 * receives the hover state. Equality and hashing cover all four fields, including the two function
 * values. toString puts table strings between the field values, and the companion builds that
 * table with its own decode constants.
 */
package compose.components

import androidx.compose.runtime.Composable

data class ListItem(
    val key: String,
    val isHeader: Boolean = false,
    val onEnter: () -> Unit = {},
    val content: @Composable (hovered: Boolean) -> Unit
) {

    companion object {

        private val strings: Array<String> = mutableListOf<String>().also {
            decodeSegment("", 3, 102, it)
            decodeSegment("", 13, 90, it)
        }.toTypedArray()

        // Each chunk after the first is preceded by one char holding its length
        private fun decodeSegment(data: String, firstLength: Int, key: Int, into: MutableList<String>) {
            // With empty data ten entries are added, so this segment takes ten table slots.
            if (data.isEmpty()) return repeat(10) { into += "" }
            var position = 0
            var length = firstLength
            while (true) {
                into += decode(key, data.substring(position, position + length))
                position += length
                if (position >= data.length) return
                length = data[position].code
                position++
            }
        }

        private fun decode(key: Int, chunk: String): String {
            val chars = chunk.toCharArray()
            if (chars.size < 2) {
                // A one-char chunk is xored with 0xe first, then again in the loop.
                chars[0] = (chars[0].code xor 0xe).toChar()
            }
            for (index in chars.indices) {
                val salt = when (index % 7) {
                    0 -> 42
                    1 -> 65
                    2 -> 1
                    3 -> 116
                    4 -> 127
                    5 -> 21
                    else -> 14
                }
                // Each char is xored with key xor salt, and the salt cycles by index modulo 7.
                chars[index] = (chars[index].code xor (key xor salt)).toChar()
            }
            return String(chars).intern()
        }

    }

    override fun hashCode(): Int {
        var result = key.hashCode()
        // The fields are mixed in declaration order with multiplier 31, and the flag counts as 1
        // or 0, which matches the fields compared in equals.
        result = 31 * result + (if (isHeader) 1 else 0)
        result = 31 * result + onEnter.hashCode()
        result = 31 * result + content.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ListItem) return false
        if (key != other.key) return false
        if (isHeader != other.isHeader) return false
        // Callbacks are compared with their own equals, so equal keys and flags do not make two
        // items equal if their callback objects differ.
        if (onEnter != other.onEnter) return false
        if (content != other.content) return false
        return true
    }

    // Table entries 8, 1, 3 and 2 go before key, isHeader, onEnter and content in that order.
    override fun toString() =
        "${strings[8]}$key${strings[1]}$isHeader${strings[3]}${onEnter}${strings[2]}$content"

}
