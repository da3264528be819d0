/*
 * Renders the main menu's settings entry as a label translated through the injected I18n, drawn by
 * MenuItemWithHotkey with the settings navigation action. The label's source text is slot 2 of a
 * three-string table that the companion object builds once, when it is first initialised. To build
 * the table, buildSettingsMenuStrings splits a packed block into length-prefixed chunks and passes
 * each chunk through prepareChars and then decryptChars.
 */
package views

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope

internal class MainMenuSettingsItem(
    private val i18n: org.xnap.commons.i18n.I18n
) {

    companion object {
        private val settingsMenuStrings: Array<String> = buildSettingsMenuStrings()

        // Splits the packed block into length-prefixed chunks and decodes each one
        private fun buildSettingsMenuStrings(): Array<String> {
            // The chunks fill these three slots in order through writeIndex, so the packed block
            // has to hold at most three chunks.
            val result = Array(3) { "" }
            var writeIndex = 0
            val packed = ""
            val packedLength = "".length
            if (packed.isEmpty()) return result
            // Only the first chunk's length is fixed here. Each later length is read from the
            // character after the previous chunk: with 15, the first chunk is characters 0 to 14,
            // its prefix sits at 15, and the next chunk starts at 16.
            var chunkLength = '\u000f'.code
            // The loop increments offset before reading, so -1 starts the first chunk at 0 and
            // later steps skip past the prefix character.
            var offset = -1
            while (true) {
                offset++
                result[writeIndex++] = decryptChars(34, prepareChars(packed.substring(offset, offset + chunkLength)))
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
            if (chars.size < 2) {
                // A one-character chunk gets an extra XOR with 0x60 before decryptChars applies
                // its own masks.
                chars[0] = (chars[0].code xor 0x60).toChar()
            }
            return chars
        }

        // XOR keys cycling by 7
        private fun decryptChars(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 30
                    1 -> 24
                    2 -> 52
                    3 -> 101
                    4 -> 40
                    5 -> 17
                    else -> 96
                }
                // Each character is XORed with the key combined with a mask chosen by its position
                // modulo 7, so position 8 uses the same mask as position 1.
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }

    @Composable
    operator fun invoke(
        scope: androidx.compose.foundation.layout.RowScope
    ) {
        // If the table was not filled, slot 2 still holds the array's initial default.
        val settingsLabel = i18n.tr(settingsMenuStrings[2])
        MenuItemWithHotkey(scope, settingsLabel, compose.navigation.navigateToSettings)
    }
}
