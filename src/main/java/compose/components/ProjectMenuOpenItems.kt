/*
 * Draws one open-item row in a project menu: the item's icon, its title in a fixed 192 dp slot,
 * and a trailing checkmark when this item is the entry's default. When readOnly is set, only the
 * icon is dimmed. The icon's alt text and the checkmark's description are read by index from a
 * companion table. That table is built once by unpackStrings, which runs unmask and decode on each
 * length-prefixed chunk of one packed block.
 */
package compose.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.OpenItem

import jewel.ImageFromDataUrl
import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.Checkmark

internal class ProjectMenuOpenItems(private val readOnly: Boolean, private val item: OpenItem, private val entry: ApplicationManagerModelProjectEntry) {
    @Composable
    fun RowScope.invoke() {
        // Only the icon receives this opacity; the title and checkmark always draw at full alpha.
        val opacity = if (readOnly) ContentAlpha.medium else 1.0F
        ImageFromDataUrl(item.iconUrl, ProjectMenuOpenItems.imageAlt, Modifier.size(3.unit), opacity)
        Spacer(Modifier.width(1.unit))
        Text(item.title, Modifier.requiredWidth(192.dp))
        Spacer(Modifier.width(1.unit))
        // The checkmark and the spacer share this 2-unit size, so the row keeps the same width
        // whether or not the item is the default.
        val modifier = Modifier.size(2.unit)
        if (item.key == entry.defaultOpenItemKey) {
            Icon(Icon.Checkmark, ProjectMenuOpenItems.iconTitle, modifier)
        } else {
            Spacer(modifier)
        }
    }

    companion object {
        private val strings = unpackStrings()
        private val imageAlt = strings[2]
        private val iconTitle = strings[1]

        // Strings are stored XOR-encoded as length-prefixed chunks and decoded once
        @Suppress("UNCHECKED_CAST")
        private fun unpackStrings(): Array<String> {
            val packed = ""
            // An empty block returns three empty slots at once, and the parsing loop is skipped.
            if (packed.isEmpty()) return Array(3) { "" }
            val result = arrayOfNulls<String>(3)
            var count = 0
            var chunkLength = 15
            // Parsing starts at -1 so that the first 15-character chunk covers positions 0 to 14;
            // after that, each chunk's length is the code of the character just before it.
            var index = -1
            while (true) {
                index++
                result[count++] = decode(117, unmask(packed.substring(index, index + chunkLength)))
                index += chunkLength
                // The loop stops once index reaches the end of the block, and count at that point
                // is the number of strings written.
                if (index >= packed.length) {
                    break
                }
                chunkLength = packed[index].code
            }
            return result as Array<String>
        }

        private fun unmask(text: String): CharArray {
            val chars = text.toCharArray()
            // Only one-character chunks are flipped with 0x5a before decode.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x5a).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 4
                    1 -> 48
                    2 -> 55
                    3 -> 41
                    4 -> 114
                    5 -> 84
                    else -> 90
                }
                // Each character is XORed with key 117 combined with a position mask that repeats
                // every 7 characters; position 0 uses 117 xor 4 = 113.
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            // Interning returns the pooled instance, so equal decoded strings share one object.
            return String(chars).intern()
        }
    }
}
