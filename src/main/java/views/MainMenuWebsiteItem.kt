/*
 * Draws the main menu's external-link entry: a translated label, a spacer a quarter unit wide and
 * an external-link icon two units square, all emitted into the caller's composition. Its texts
 * come from a four-slot table that the companion object builds once. To build it,
 * buildExternalLinkMenuStrings walks two packed blocks of length-prefixed chunks one after the
 * other, switching the key and the first chunk length between them. Every chunk passes through
 * prepareChars and then decryptChars. invoke translates slot 2 for the label and uses slot 0 as
 * the icon's content description.
 */
package views

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.ui.Modifier
import jewel.getUnit
import jewel.icons.icon.ExternalLink

internal class MainMenuWebsiteItem(
    private val i18n: org.xnap.commons.i18n.I18n
) {

    companion object {
        private val externalLinkMenuStrings: Array<String> = buildExternalLinkMenuStrings()

        // Decodes two packed blocks of length-prefixed chunks, each with its own key
        private fun buildExternalLinkMenuStrings(): Array<String> {
            val result = Array(4) { "" }
            var writeIndex = 0
            var packed = ""
            var packedLength = "".length
            // When the first block is empty, the whole table keeps its initial defaults and the
            // second block is never read.
            if (packed.isEmpty()) return result
            var chunkLength = '\u0010'.code
            var offset = -1
            // Key 34 applies to the first block only; the switch below replaces it for the second
            // block.
            var key = 34
            var secondBlock = false
            // Both blocks share this loop and the result array. writeIndex keeps counting across
            // the switch, so the second block's chunks land in the slots after the first block's.
            while (true) {
                offset++
                result[writeIndex++] = decryptChars(key, prepareChars(packed.substring(offset, offset + chunkLength)))
                offset += chunkLength
                // While characters remain in the current block, the character at offset is the
                // next chunk's length prefix.
                if (offset < packedLength) {
                    chunkLength = packed[offset].code
                    continue
                }
                // secondBlock ends the loop once the second block is spent, instead of switching
                // blocks again.
                if (secondBlock) {
                    break
                }
                // This resets the loop for the second block: a new packed text, a first chunk
                // length of 3, offset back to -1 so the first chunk starts at 0, and key 61.
                packed = ""
                packedLength = "".length
                chunkLength = '\u0003'.code
                offset = -1
                key = 61
                secondBlock = true
            }
            return result
        }

        private fun prepareChars(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                // As in the settings item, a one-character chunk gets one more XOR, here with
                // 0x69.
                chars[0] = (chars[0].code xor 0x69).toChar()
            }
            return chars
        }

        // XOR keys cycling by 7
        private fun decryptChars(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 66
                    1 -> 23
                    2 -> 41
                    3 -> 108
                    4 -> 42
                    5 -> 76
                    else -> 105
                }
                // The mask for each position is the one at index modulo 7, combined with whichever
                // key the current block uses.
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }

    @Composable
    operator fun invoke(
        scope: androidx.compose.foundation.layout.RowScope
    ) {
        // The label comes from slot 2, so both blocks together must supply at least three chunks.
        val externalLabel = i18n.tr(externalLinkMenuStrings[2])
        Text(externalLabel)
        Spacer(
            modifier = Modifier.width(
                getUnit(0.25)
            )
        )
        // Slot 0 is passed untranslated as the content description, unlike the label.
        Icon(
            imageVector = jewel.icons.Icon.ExternalLink,
            contentDescription = externalLinkMenuStrings[0],
            modifier = Modifier.size(
                getUnit(2)
            )
        )
    }
}
