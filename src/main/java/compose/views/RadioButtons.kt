/*
 * Builds a group of three radio items and keeps the selected value in remembered Compose state.
 * The group's hints come from stringTable, which the object's init block fills by decoding two
 * packed literals one after the other. Each literal is split into length-prefixed chunks, and each
 * chunk is passed through toXorChars and then decodeString. Property initializers and the init
 * block run in text order. The content lambda only reads stringTable when it is invoked during
 * composition, by which point the table is complete.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import jewel.RadioButtonGroup
import jewel.RadioItem
import unnamed.WARNING_TEXT_COLOR

internal object RadioButtons {
    /**
     * The three items carry the values 0, 1 and 2. The second item's hint uses the warning color,
     * and the third item cannot be chosen.
     */
    val content: @Composable RowScope.() -> Unit = {
        val items = listOf(
            RadioItem(
                value = 0,
                text = "",
                hint = stringTable[7]
            ),
            RadioItem(
                value = 1,
                text = "",
                hint = stringTable[2],
                hintColor = WARNING_TEXT_COLOR.current()
            ),
            RadioItem(
                value = 2,
                text = "",
                hint = stringTable[6],
                enabled = false
            )
        )
        val state = remember { mutableStateOf(items[0].value) }
        RadioButtonGroup(
            items,
            state.value,
            onSelect = remember(state) { { selected: Int -> state.value = selected } }
        )
    }

    private fun toXorChars(str: String): CharArray {
        val ca = str.toCharArray()
        if (ca.size < 2) {
            // Single characters get an extra mask
            ca[0] = (ca[0].code xor 0x7e).toChar()
        }
        return ca
    }

    private fun decodeString(key: Int, ca: CharArray): String {
        for (i in ca.indices) {
            val mask = when (i % 7) {
                0 -> 0x24
                1 -> 0x60
                2 -> 0x51
                3 -> 0x09
                4 -> 0x7e
                5 -> 0x1b
                else -> 0x7e
            }
            ca[i] = (ca[i].code xor (key xor mask)).toChar()
        }
        return (String(ca) as java.lang.String).intern()
    }

    /**
     * There are nine slots, all defaulting to empty strings, so any slot the decoder does not
     * reach stays empty.
     */
    private val stringTable = Array<String>(9) { "" }

    init {
        // Each chunk is preceded by its length; the first length is given, two data strings in turn
        var i = 0
        var str = ""
        var length = str.length
        var off = -1
        var chunk = 11
        // The first literal starts with an 11-char chunk and key 40.
        var key = 40
        var secondPass = false
        // An empty literal ends the loop at once.
        while (str.isNotEmpty()) {
            off++
            stringTable[i++] = decodeString(key, toXorChars(str.substring(off, off + chunk)))
            off += chunk
            if (off < length) {
                chunk = str[off].code
                continue
            }
            // Once the second literal is exhausted, secondPass stops the loop. Before that, the
            // state is reset so the second literal starts with an 18-char chunk and key 61, and i
            // keeps counting on from the first literal's slots.
            if (secondPass) break
            str = ""
            length = str.length
            chunk = 18
            off = -1
            key = 61
            secondPass = true
        }
    }
}
