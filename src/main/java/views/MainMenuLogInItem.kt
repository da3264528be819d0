/*
 * Draws the main menu's log-in row: a translated label followed by a small external-link icon. The
 * icon's content description comes from the same key table. The table's four entries are decoded
 * once from two packed blobs, each with its own first-chunk length and XOR key. Entries from the
 * second blob continue where the first blob's left off.
 */
package views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import jewel.icons.Icon
import jewel.icons.icon.ExternalLink
import jewel.unit
import org.xnap.commons.i18n.I18n

internal class MainMenuLogInItem(
    private val i18n: I18n
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            i18n.tr(dropdownItemKeys[1])
        )
        // A quarter-unit gap separates the label from the 2-unit icon.
        Spacer(Modifier.width(width = 0.25.unit))
        // Entry 0 is passed as the content description as it stands, while entry 1 goes through
        // i18n.tr.
        Icon(
            Icon.ExternalLink,
            dropdownItemKeys[0],
            Modifier.size(2.unit)
        )
    }

    companion object {
        private val dropdownItemKeys: Array<String> = decodeTable()

        // The keys are kept as two encoded blobs; each blob is a run of chunks,
        // every chunk after the first one prefixed by its length.
        private fun decodeTable(): Array<String> {
            val table = Array(4) { "" }
            var count = 0
            for ((blob, firstLength, key) in listOf(Triple("", 16, 110), Triple("", 15, 60))) {
                // An empty blob returns the table as it stands, so later blobs are not read and
                // their slots stay empty.
                if (blob.isEmpty()) return table
                var length = firstLength
                var position = 0
                while (true) {
                    table[count++] = decode(key, unmask(blob.substring(position, position + length)))
                    position += length
                    if (position >= blob.length) break
                    // The length char is read here and skipped by position++ before the next
                    // chunk.
                    length = blob[position].code
                    position++
                }
            }
            return table
        }

        private fun unmask(chunk: String): CharArray {
            val chars = chunk.toCharArray()
            if (chars.size < 2) {
                // Only a one-char chunk is XORed with 0x6c first; an empty chunk would throw.
                chars[0] = (chars[0].code xor 0x6c).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // The mask repeats every 7 positions and is combined with the blob's key before
                // XORing each char.
                val mask = when (index % 7) {
                    0 -> 39
                    1 -> 66
                    2 -> 127
                    3 -> 20
                    4 -> 64
                    5 -> 106
                    else -> 108
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
