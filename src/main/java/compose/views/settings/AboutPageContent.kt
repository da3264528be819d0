/*
 * Lays out the About tab: the app card for the current update info, a delimiter, and a list of
 * settings links. The open-website counter and its event data are built here and passed down, so
 * the links report clicks through the statistics manager. The event data names a tool by one entry
 * of a string table. That table is decoded once, when the top-level property is initialised, from
 * two blocks of length-prefixed chunks with separate keys.
 */
package compose.views.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.ToolLinksList
import compose.views.settings.components.AppCard
import components.layout.ViewDelimiter
import org.xnap.commons.i18n.I18n

@Composable
internal fun AboutPageContent(
    updates: UpdateInfo,
    i18n: I18n,
    statisticsManager: StatisticsManager
) {
    val openWebsiteEvent = Counters.UI.ToolsOpenWebsite
    // The action, the generator and the tool data are joined with plus into one event payload. The
    // tool name is read from the table built by decodeMenuStrings.
    val openWebsiteData = EventAction.open + EventGenerator.mouse + EventData.Tool(menuStrings[1])

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        AppCard(updates)
        ViewDelimiter()
        ToolLinksList {
            SettingsLinks(
                i18n = i18n,
                statisticsManager = statisticsManager,
                openWebsiteEvent = openWebsiteEvent,
                openWebsiteData = openWebsiteData
            )
        }
    }
}

private val menuStrings: Array<String> = decodeMenuStrings()

// Decodes the obfuscated string table: two blocks of length-prefixed chunks, each with its own key.
@Suppress("UNCHECKED_CAST")
private fun decodeMenuStrings(): Array<String> {
    val strings = arrayOfNulls<String>(6)
    var index = 0
    var data = ""
    if (data.isEmpty()) return Array(6) { "" }
    var length = data.length
    // The first chunk spans positions 0..26, and the char at 27 gives the next chunk's length,
    // with that chunk starting at 28. After the first block ends, the second starts with length 28
    // and key 50.
    var chunkLength = 27
    var position = -1
    var key = 28
    var secondBlock = false
    while (true) {
        position++
        strings[index++] = decodeMenuString(key, toMenuChars(data.substring(position, position + chunkLength)))
        position += chunkLength
        if (position < length) {
            chunkLength = data[position].code
            continue
        }
        if (secondBlock) {
            break
        }
        data = ""
        length = data.length
        chunkLength = 28
        position = -1
        key = 50
        secondBlock = true
    }
    // The cast relies on the loop having filled all six slots.
    return strings as Array<String>
}

private fun toMenuChars(text: String): CharArray {
    val chars = text.toCharArray()
    // Only a one-char chunk has its single char XORed with 0x2e before the main pass.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x2e).toChar()
    }
    return chars
}

private fun decodeMenuString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        // The mask cycles every seven chars. With key 28, the char at index 9 falls on case 2 and
        // is XORed with 28 xor 93.
        val mask = when (i % 7) {
            0 -> 107
            1 -> 125
            2 -> 93
            3 -> 13
            4 -> 18
            5 -> 112
            else -> 46
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
