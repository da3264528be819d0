/*
 * Renders a project-menu entry: a translated label, filled in with one named parameter, shown next
 * to the projectHide hotkey. The translation key, parameter name and parameter value are read by
 * index from a string table built once, when the companion object is first used. To build that
 * table, unpackStrings runs unpackInto over two packed blocks, and each chunk passes through
 * unmask and then decode.
 */
package compose.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.i18n.tra

import compose.navigation.projectHide

import views.MenuItemWithHotkey

import org.xnap.commons.i18n.I18n

internal class ProjectMenuHideDropdownItem(private val i18n: I18n) {
    @Composable
    fun RowScope.invoke() {
        // tra receives the key and a single name-value pair, and MenuItemWithHotkey receives the
        // translated text together with projectHide.
        MenuItemWithHotkey(i18n.tra(ProjectMenuHideDropdownItem.translationKey, Pair(ProjectMenuHideDropdownItem.paramKey, ProjectMenuHideDropdownItem.paramValue)), projectHide)
    }

    companion object {
        private val strings = unpackStrings()
        private val translationKey = strings[2]
        private val paramKey = strings[0]
        private val paramValue = strings[1]

        // Strings are stored XOR-encoded as length-prefixed chunks in two packed blocks
        @Suppress("UNCHECKED_CAST")
        private fun unpackStrings(): Array<String> {
            val result = arrayOfNulls<String>(4)
            // The first pass returns how many slots it filled, and the second pass starts writing
            // at that index.
            val count = unpackInto(result, 0, "", 7, 100)
            unpackInto(result, count, "", 29, 102)
            return result as Array<String>
        }

        private fun unpackInto(result: Array<String?>, start: Int, packed: String, firstLength: Int, key: Int): Int {
            // For an empty block, every slot of result is filled and start comes back unchanged,
            // so no chunk is read.
            if (packed.isEmpty()) return start.also { result.fill("") }
            var count = start
            var chunkLength = firstLength
            // Index starts at -1 so that the first increment lands on 0, since the first chunk has
            // no length prefix; with firstLength 7 it reads positions 0 to 6.
            var index = -1
            while (true) {
                index++
                result[count++] = decode(key, unmask(packed.substring(index, index + chunkLength)))
                index += chunkLength
                if (index >= packed.length) {
                    return count
                }
                // After each chunk, the character at index gives the next chunk's length as its
                // code.
                chunkLength = packed[index].code
            }
        }

        private fun unmask(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                // Only one-character chunks get this extra flip with 0x5a.
                chars[0] = (chars[0].code xor 0x5a).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 50
                    1 -> 120
                    2 -> 113
                    3 -> 44
                    4 -> 105
                    5 -> 106
                    else -> 90
                }
                // The mask cycles every 7 positions and is combined with key; with key 100,
                // position 0 uses 100 xor 50 = 86.
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
