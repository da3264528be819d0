/*
 * Renders the header of the available tools group with the ready-to-install count and a hotkey box
 * that hides the group. Its texts are translated from entries of two string tables held in the
 * companion. The tables are built once by splitting packed text into chunks and xoring every char
 * with a key and a seven-entry table.
 */
package compose.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import compose.jewel.BoxWithHotkey
import compose.navigation.hideAvailableTools as hideAvailableToolsHotkey
import org.xnap.commons.i18n.I18n

/**
 * Header of the available tools group of [ToolsList].
 *
 * Shows a [ColumnHeader] with the number of [readyToInstallTools]; its
 * content is a [BoxWithHotkey] that runs [hideAvailableTools]. The hint
 * text of the box depends on [resolvedAvailableToolsVisibility].
 **/
internal class AvailableToolsHeader(
    private val readyToInstallTools: List<ApplicationManagerModelRemoteEntryModel>,
    private val anyUnseenFreshTools: Boolean,
    private val resolvedAvailableToolsVisibility: State<Boolean>,
    private val i18n: I18n,
    private val hideAvailableTools: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // goingToBeVisible is the inverse of the resolved visibility, so it is true while the
        // group is hidden.
        ColumnHeader(
            text = readyToInstallTools.size,
            goingToBeVisible = !resolvedAvailableToolsVisibility.value,
            showOnboardingText = anyUnseenFreshTools,
        ) {
            // The tooltip entry depends on the resolved visibility: index 2 while the group is
            // visible, index 1 while it is hidden.
            val tooltip = if (resolvedAvailableToolsVisibility.value) {
                i18n.tr(hotkeyStrings[2])
            } else {
                i18n.tr(hotkeyStrings[1])
            }
            hideAvailableToolsHotkey.BoxWithHotkey(
                tooltip,
                hideAvailableTools,
            ) {
                Text(i18n.tr(textStrings[0]))
            }
        }
    }

    private companion object {
        // Encoded string tables, decoded once on first use.
        private val hotkeyStrings: Array<String?> = unpackStrings(
            "", '2', 3, 4, 0x34,
            intArrayOf(31, 124, 85, 63, 21, 125, 52),
        )
        private val textStrings: Array<String?> = unpackStrings(
            "", '\t', 2, 3, 0x18,
            intArrayOf(49, 93, 9, 125, 31, 47, 24),
        )

        // Splits the packed text into chunks; each chunk's length is given by the char before it.
        private fun unpackStrings(
            packed: String,
            firstLength: Char,
            count: Int,
            key: Int,
            singleCharMask: Int,
            keyTable: IntArray,
        ): Array<String?> {
            // One slot per expected chunk; packed text with more chunks than count would run past
            // the array.
            val result = arrayOfNulls<String>(count)
            // Empty packed text fills every slot with an empty string and skips the loop.
            if (packed.isEmpty()) return result.apply { fill("") }
            var index = 0
            var chunkLength = firstLength.code
            // The position starts before the text, so the increment below lands on 0; for later
            // chunks the same increment steps over the length char. For example, with firstLength
            // 2 and packed "ab", then char 3, then "cde": the first chunk is "ab", position 2
            // holds 3, "cde" starts at 3, and position 6 ends the loop.
            var position = -1
            while (true) {
                position++
                val chunk = packed.substring(position, position + chunkLength)
                // Each chunk is passed through toChars and then xorChars before it is stored.
                result[index++] = xorChars(key, keyTable, toChars(chunk, singleCharMask))
                position += chunkLength
                if (position >= packed.length) break
                chunkLength = packed[position].code
            }
            return result
        }

        private fun toChars(text: String, singleCharMask: Int): CharArray {
            val chars = text.toCharArray()
            // Only a one-char chunk gets the extra mask; longer chunks pass through unchanged.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor singleCharMask).toChar()
            }
            return chars
        }

        private fun xorChars(key: Int, keyTable: IntArray, chars: CharArray): String {
            for (i in chars.indices) {
                // Char i is combined with key and keyTable[i % 7], so the table repeats every
                // seven chars; char 8, for example, uses entry 1.
                chars[i] = (chars[i].code xor (key xor keyTable[i % 7])).toChar()
            }
            // intern makes equal results share one String instance.
            return String(chars).intern()
        }
    }
}
