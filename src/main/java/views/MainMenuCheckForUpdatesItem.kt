/*
 * Draws the main menu's check-for-updates row: a label translated from a key in a companion table,
 * shown with the checkForUpdates hotkey. The table is decoded once, when the companion object is
 * initialized. Decoding cuts a packed text into length-prefixed chunks and XOR-unmasks each one
 * with key 72.
 */
package views

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope

internal class MainMenuCheckForUpdatesItem(
    private val i18n: org.xnap.commons.i18n.I18n
) {

    companion object {
        private val updateMenuStrings: Array<String> = buildUpdateMenuStrings()

        // Splits the packed block into length-prefixed chunks and decodes each one
        private fun buildUpdateMenuStrings(): Array<String> {
            // Three slots that start empty; an empty packed text returns them unchanged.
            val result = Array(3) { "" }
            var writeIndex = 0
            val packed = ""
            val packedLength = "".length
            if (packed.isEmpty()) return result
            var chunkLength = '\u001c'.code
            // offset starts at -1 and is stepped past each length char before slicing; the first
            // chunk is 0x1c chars long and has no length char.
            var offset = -1
            while (true) {
                offset++
                result[writeIndex++] = decryptChars(72, prepareChars(packed.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= packedLength) {
                    break
                }
                chunkLength = packed[offset].code
            }
            return result
        }

        private fun prepareChars(text: String): CharArray {
            val chars = text.toCharArray()
            // Only a one-char chunk is XORed with 0x56 first; an empty chunk would throw.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x56).toChar()
            }
            return chars
        }

        // XOR keys cycling by 7
        private fun decryptChars(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 124
                    1 -> 50
                    2 -> 6
                    3 -> 76
                    4 -> 94
                    5 -> 126
                    else -> 86
                }
                // Each char is XORed with the key combined with a mask chosen by its position mod
                // 7.
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }

    @Composable
    operator fun invoke(
        scope: androidx.compose.foundation.layout.RowScope
    ) {
        // Only entry 2 of the table is used, as the translation key.
        val checkLabel = i18n.tr(updateMenuStrings[2])
        MenuItemWithHotkey(scope, checkLabel, compose.navigation.checkForUpdates)
    }
}
