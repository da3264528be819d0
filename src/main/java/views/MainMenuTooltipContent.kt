/*
 * Draws the settings icon with a localized description from tra, using table entry 0 as the key
 * and the pair of entries 1 and 2, passing 2.25 and 3 units to Icon. Its three-entry table is
 * decoded once, using the same length-prefixed chunk scheme, with a first chunk of 16 chars and
 * key 34.
 */
package views

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.i18n.tra
import jewel.Icon
import jewel.icons.Icon
import jewel.icons.icon.Settings
import jewel.unit
import org.xnap.commons.i18n.I18n

internal class MainMenuTooltipContent(
    private val i18n: I18n
) {
    @Composable
    operator fun invoke() {
        Icon(
            Icon.Settings,
            tra(i18n, key = textKeys[0], textKeys[1] to textKeys[2]),
            2.25.unit,
            3.unit
        )
    }

    companion object {
        private val textKeys: Array<String> = decodeTable()

        // The keys are kept as one encoded blob of chunks, every chunk after
        // the first one prefixed by its length.
        private fun decodeTable(): Array<String> {
            val table = Array(3) { "" }
            var count = 0
            val blob = ""
            // With an empty blob the table is returned without any decoding.
            if (blob.isEmpty()) return table
            var length = 16
            var position = 0
            while (true) {
                table[count++] = decode(34, unmask(blob.substring(position, position + length)))
                position += length
                if (position >= blob.length) break
                // After the first chunk, each length is read from the char code that follows the
                // previous chunk.
                length = blob[position].code
                position++
            }
            return table
        }

        private fun unmask(chunk: String): CharArray {
            val chars = chunk.toCharArray()
            // Only a one-character chunk is changed, by XOR with 0x56.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x56).toChar()
            }
            return chars
        }

        /**
         * Example: index 4 gives mask 85, so with key 34 the char is XORed with 34 xor 85 = 119.
         */
        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 33
                    1 -> 53
                    2 -> 21
                    3 -> 20
                    4 -> 85
                    5 -> 53
                    else -> 86
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
