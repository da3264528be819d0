/*
 * Shows a tooltip area whose text is a localized string looked up through tra, using table entry 2
 * as the key and the pair of entries 1 and 0, and places the tooltip content composable inside it.
 * The three-entry table is decoded once, using the same chunk scheme as the menu action, with a
 * first chunk of 11 chars and key 14.
 */
package views

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.i18n.tra
import compose.jewel.TooltipArea
import org.xnap.commons.i18n.I18n

internal class MainMenuTooltip(
    private val i18n: I18n
) {
    @Composable
    operator fun invoke() {
        TooltipArea(
            tra(i18n, key = tooltipKeys[2], tooltipKeys[1] to tooltipKeys[0])
        ) {
            // A new content instance is created and invoked on every composition of this block.
            MainMenuTooltipContent(i18n)()
        }
    }

    companion object {
        private val tooltipKeys: Array<String> = decodeTable()

        // The keys are kept as one encoded blob of chunks, every chunk after
        // the first one prefixed by its length.
        private fun decodeTable(): Array<String> {
            val table = Array(3) { "" }
            var count = 0
            val blob = ""
            // With an empty blob the table is returned without any decoding.
            if (blob.isEmpty()) return table
            var length = 11
            var position = 0
            while (true) {
                table[count++] = decode(14, unmask(blob.substring(position, position + length)))
                position += length
                if (position >= blob.length) break
                length = blob[position].code
                position++
            }
            return table
        }

        private fun unmask(chunk: String): CharArray {
            val chars = chunk.toCharArray()
            // Only a one-character chunk is changed, by XOR with 0x16.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x16).toChar()
            }
            return chars
        }

        /**
         * Example: index 3 gives mask 122, so with key 14 the char is XORed with 14 xor 122 = 116.
         */
        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 89
                    1 -> 107
                    2 -> 65
                    3 -> 122
                    4 -> 21
                    5 -> 3
                    else -> 22
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
