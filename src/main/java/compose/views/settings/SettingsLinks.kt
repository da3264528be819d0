/*
 * Renders the settings screen's outbound links: one homepage link and four tool links, whose text
 * and addresses come from a table of seventeen strings, with tool labels passed through i18n
 * translation. Every click reports the same website counter and event data to the statistics
 * manager. The table is built once, when the file's top-level values initialise, by splitting
 * packed text into length-prefixed chunks and unmasking each chunk.
 */
package compose.views.settings

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelAdditionalLink
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.HomepageLink
import compose.components.ToolLink
import org.xnap.commons.i18n.I18n
import unnamed.REPORT_ISSUE_URL

@Composable
internal fun SettingsLinks(
    i18n: I18n,
    statisticsManager: StatisticsManager,
    openWebsiteEvent: Counters.UI,
    openWebsiteData: EventData
) {
    HomepageLink(
        name = linkStrings[10],
        url = linkStrings[1],
        onClick = { statisticsManager.count(openWebsiteEvent, openWebsiteData) }
    )

    ToolLink(
        productLink = ApplicationManagerModelAdditionalLink(
            linkStrings[4],
            i18n.tr(linkStrings[5]),
            linkStrings[9]
        ),
        onClick = { statisticsManager.count(openWebsiteEvent, openWebsiteData) }
    )

    ToolLink(
        productLink = ApplicationManagerModelAdditionalLink(
            linkStrings[16],
            i18n.tr(linkStrings[0]),
            linkStrings[2]
        ),
        onClick = { statisticsManager.count(openWebsiteEvent, openWebsiteData) }
    )

    ToolLink(
        productLink = ApplicationManagerModelAdditionalLink(
            linkStrings[13],
            i18n.tr(linkStrings[11]),
            linkStrings[14]
        ),
        onClick = { statisticsManager.count(openWebsiteEvent, openWebsiteData) }
    )

    // This link's address is REPORT_ISSUE_URL rather than an entry from the table.
    ToolLink(
        productLink = ApplicationManagerModelAdditionalLink(
            linkStrings[7],
            i18n.tr(linkStrings[15]),
            REPORT_ISSUE_URL
        ),
        onClick = { statisticsManager.count(openWebsiteEvent, openWebsiteData) }
    )
}

/**
 * The indices used above are slots in decode order, so reordering chunks changes what each link
 * shows.
 */
private val linkStrings: Array<String> = decodeLinkStrings()

// Decodes the obfuscated string table: two blocks of length-prefixed chunks, each with its own key.
@Suppress("UNCHECKED_CAST")
private fun decodeLinkStrings(): Array<String> {
    val strings = arrayOfNulls<String>(17)
    var index = 0
    var data = ""
    if (data.isEmpty()) return Array(17) { "" }
    var length = data.length
    var chunkLength = 19
    var position = -1
    var key = 124
    var secondBlock = false
    while (true) {
        // Position starts one before the chunk, so this increment skips the length character; the
        // first chunk's length comes from chunkLength instead.
        position++
        strings[index++] = decodeLinkString(key, toLinkChars(data.substring(position, position + chunkLength)))
        position += chunkLength
        if (position < length) {
            // The character right after a chunk holds the next chunk's length as its char code.
            chunkLength = data[position].code
            continue
        }
        if (secondBlock) {
            break
        }
        // The second block restarts with its own first length and key; the loop ends once it is
        // used up.
        data = ""
        length = data.length
        chunkLength = 15
        position = -1
        key = 107
        secondBlock = true
    }
    return strings as Array<String>
}

private fun toLinkChars(text: String): CharArray {
    val chars = text.toCharArray()
    // Only a one-character chunk gets this extra xor before the positional masks.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x5c).toChar()
    }
    return chars
}

private fun decodeLinkString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        // Masks cycle every seven characters; for example, with key 124, index 0 is xored with 124
        // xor 117 = 9.
        val mask = when (i % 7) {
            0 -> 117
            1 -> 98
            2 -> 99
            3 -> 103
            4 -> 40
            5 -> 115
            else -> 92
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
