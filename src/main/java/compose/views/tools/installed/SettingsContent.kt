/*
 * Shows an installed tool as two tabs, settings and about, with titles translated from a string
 * table that is unpacked once when the file's top-level values initialize. The selected tab index
 * is saved across recomposition, and every tab change is reported to the statistics manager with
 * the tool type, the build and the chosen tab.
 */
package compose.views.tools.installed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.Tab
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.TabSwitch
import compose.components.TabSwitchItemTitleImpl
import compose.components.defaultTabSwitchContentPadding
import compose.views.tools.installed.components.ToolAbout
import compose.views.tools.installed.components.ToolSettings
import org.xnap.commons.i18n.I18n
import unnamed.APP_HORIZONTAL_PADDING

/**
 * This is filled once at initialization, and only indices 1 and 3 are read below.
 */
private val strings: Array<String?> = decodeStrings()

// Unpacks the encoded string table: each source holds length-prefixed chunks, each decoded with the source's key.
private fun decodeStrings(): Array<String?> {
    val result = arrayOfNulls<String>(4)
    var count = 0
    // Each triple holds a source string, the length of its first chunk, and the key used for that
    // source's chunks.
    val sources = listOf(Triple("", 16, 60), Triple("", 19, 103))
    for ((source, firstLength, key) in sources) {
        // An empty source makes the whole table four empty strings and discards any chunks already
        // decoded.
        if (source.isEmpty()) return Array(4) { "" }
        var start = 0
        var length = firstLength
        while (true) {
            result[count++] = decodeChunk(key, maskShortChunk(source.substring(start, start + length)))
            start += length
            if (start >= source.length) break
            // After the first chunk, each chunk's length is the code of the single char just
            // before it, and that char is skipped.
            length = source[start].code
            start++
        }
    }
    return result
}

/**
 * A one-char chunk gets an extra XOR with 0x45 before decoding, while longer chunks pass through
 * unchanged.
 */
private fun maskShortChunk(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x45).toChar()
    }
    return chars
}

private fun decodeChunk(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask cycles through seven values by position and is combined with the source key.
        // For example, index 8 gives 8 % 7 = 1, so the char is XORed with key xor 93.
        val mix = when (index % 7) {
            0 -> 54
            1 -> 93
            2 -> 112
            3 -> 39
            4 -> 89
            5 -> 3
            else -> 69
        }
        chars[index] = (chars[index].code xor (key xor mix)).toChar()
    }
    return String(chars).intern()
}

@Composable
internal fun SettingsContent(
    tool: ApplicationManagerModelLocalEntryModel,
    i18n: I18n,
    statisticsManager: StatisticsManager
) {
    // Keying the saved state on nameAndVersion resets the selection to the first tab when a
    // different tool is shown.
    var selectedTab by rememberSaveable(tool.feedItem.nameAndVersion) { mutableStateOf(0) }
    val tabs = listOf(
        TabSwitchItemTitleImpl(
            title = i18n.tr(strings[1]),
        ) {
            ToolSettings(tool)
        },
        TabSwitchItemTitleImpl(
            title = i18n.tr(strings[3]),
            contentPadding = PaddingValues(
                start = APP_HORIZONTAL_PADDING,
                top = defaultTabSwitchContentPadding.calculateTopPadding(),
                end = APP_HORIZONTAL_PADDING,
                bottom = defaultTabSwitchContentPadding.calculateBottomPadding()
            )
        ) {
            ToolAbout(tool)
        }
    )
    TabSwitch(
        items = tabs,
        selectedIdx = selectedTab,
        onSelectionChange = { idx, _: EventGenerator ->
            selectedTab = idx
            statisticsManager.event(
                Counters.UI.ToolSettings,
                EventGenerator.mouse
                    .plus(
                        if (selectedTab == 0) {
                            Tab.settings
                        } else {
                            Tab.about
                        }
                    )
                    .plus(EventData.Tool(tool.feedItem.applicationType))
                    .plus(EventData.Build(tool.feedItem.build))
                    .plus(EventAction.open)
            )
        }
    )
}
