/*
 * Shows a tab switch with five tabs and keeps the selected tab index in remembered state, starting
 * at 0. Each tab has a title from a decoded table and its own text composable as content. The
 * table is built when the object initializes. decodeStrings calls decodePart twice, and the index
 * returned by the first call tells the second call where to continue storing.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import compose.components.TabSwitch
import compose.components.TabSwitchItemTitleImpl
import jewel.unit

internal object TabSwitchWithFiveTabs {
    /**
     * The table is built during object initialization, before content's lambda is created. The
     * lambda reads it only when it runs in composition.
     */
    private val strings = decodeStrings()

    @JvmField
    val content: @Composable RowScope.() -> Unit = {
        var selectedIndexState by remember { mutableStateOf(0) }
        TabSwitch(
            items =
                listOf(
                    TabSwitchItemTitleImpl(
                        title = strings[2],
                        enabled = true,
                        scrollable = false,
                        content = { FirstTabText() },
                    ),
                    TabSwitchItemTitleImpl(
                        title = strings[7],
                        enabled = true,
                        scrollable = false,
                        content = { SecondTabText() },
                    ),
                    TabSwitchItemTitleImpl(
                        title = strings[1],
                        enabled = true,
                        scrollable = false,
                        content = { ThirdTabText() },
                    ),
                    TabSwitchItemTitleImpl(
                        title = strings[5],
                        enabled = true,
                        scrollable = false,
                        content = { FourthTabText() },
                    ),
                    TabSwitchItemTitleImpl(
                        title = strings[4],
                        enabled = true,
                        scrollable = false,
                        content = { FifthTabText() },
                    ),
                ),
            selectedIdx = selectedIndexState,
            onSelectionChange = { newValue, _ ->
                selectedIndexState = newValue
            },
            horizontalPadding = 0.unit,
        )
    }

    private fun decodeStrings(): Array<String> {
        // There are eight slots. Any slot the decoder does not reach keeps its empty default.
        val buffer = Array<String>(8) { "" }
        // The strings are packed into two sources, each decoded with its own key
        var index = decodePart(buffer, 0, "", 37, 98)
        // The second source starts at the slot after the first source's last string, with a first
        // segment of 11 and key 114. The first source used 37 and 98.
        index = decodePart(buffer, index, "", 11, 114)
        return buffer
    }

    // Each segment after the first is prefixed by a char holding its length
    private fun decodePart(
        buffer: Array<String>,
        startIndex: Int,
        source: String,
        firstSegmentSize: Int,
        key: Int,
    ): Int {
        var segmentSize = firstSegmentSize
        var index = startIndex
        var offset = -1
        val end = source.length
        // An empty source writes nothing and returns startIndex unchanged, so a following call
        // reuses the same slots.
        if (source.isEmpty()) return startIndex
        out@while (true) {
            // Trace: offset -1 gives begin 0, and a 37-char segment spans 0..36. Offset becomes
            // 37, whose char is the next size, and the next begin is 38.
            val begin = offset + 1
            val chars = source.substring(begin, begin + segmentSize).toCharArray()
            // Only a one-char segment gets an extra XOR with 64 before the positional pass.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 64).toChar()
            }
            var cursor = 0
            while (chars.size > cursor) {
                // The mask follows cursor % 7 and is combined with the key, so every seventh char
                // uses the same XOR value.
                val mask =
                    when (cursor % 7) {
                        0 -> 97
                        1 -> 50
                        2 -> 81
                        3 -> 112
                        4 -> 72
                        5 -> 13
                        else -> 64
                    }
                chars[cursor] = (chars[cursor].code xor (key xor mask)).toChar()
                cursor += 1
            }
            buffer[index] = String(chars).intern()
            index++
            offset = begin + segmentSize
            if (offset >= end) {
                break@out
            }
            segmentSize = source[offset].code
        }
        // The returned value is one past the last slot written, ready to be passed as the next
        // call's startIndex.
        return index
    }
}
