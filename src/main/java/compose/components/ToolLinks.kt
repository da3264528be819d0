/*
 * Builds the link list on a tool's page. ToolLinks shows the feed item's additional links, or a
 * single homepage link when there are none, and logs a statistics event for each click. ToolLink
 * picks an icon by link type and passes everything to Link; ToolLinksList lays the links out with
 * Zebra. Link types, label keys and the logged homepage target come from strings decoded by XOR at
 * file load. Kotlin runs top-level initialisers in file order, so TABLE_KEYS must come before
 * STRINGS, and STRINGS before iconsByLinkType.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelAdditionalLink
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import compose.components.layout.Zebra
import jewel.getUnit
import jewel.icons.Icon
import jewel.icons.icon.Blog
import jewel.icons.icon.Documentation
import jewel.icons.icon.Download
import jewel.icons.icon.Feedback
import jewel.icons.icon.Home
import jewel.icons.icon.IssueTracker
import jewel.icons.icon.Link
import jewel.icons.icon.Slack
import jewel.icons.icon.Twitter
import jewel.icons.icon.WhatsNew
import jewel.icons.icon.YouTube
import navigation.Screen
import navigation.localNavigator

/**
 * Seven values cycled by character position (`keys[i % 7]`) while decoding the string table.
 */
private val TABLE_KEYS = intArrayOf(86, 72, 61, 107, 76, 11, 33)

/**
 * Same cycling scheme, used only for ToolLinkTarget's string.
 */
private val LINK_TARGET_KEYS = intArrayOf(16, 7, 58, 65, 66, 15, 4)

// Encoded string table, decoded once when the file is loaded.
private val STRINGS: Array<String> = decodeStrings()

private val ICON_SIZE = getUnit(2)

private val LINK_PADDING = getUnit(1.5)

/**
 * Link types not listed here fall back to Icon.Link in ToolLink.
 */
private val iconsByLinkType = mapOf(
    STRINGS[3] to Icon.Home,
    STRINGS[6] to Icon.Documentation,
    STRINGS[11] to Icon.Blog,
    STRINGS[15] to Icon.Slack,
    STRINGS[14] to Icon.Twitter,
    STRINGS[18] to Icon.YouTube,
    STRINGS[21] to Icon.Feedback,
    STRINGS[27] to Icon.IssueTracker,
    STRINGS[23] to Icon.WhatsNew,
    STRINGS[4] to Icon.Link
)

@Composable
fun ToolLinks(
    feedItem: ApplicationManagerModelRemoteFeedItem,
    customLinks: (@Composable () -> Unit)? = null
) {
    // A null overview or an empty link list both lead to the homepage link.
    val productOverview = feedItem.productOverview
    val event = Counters.UI.ToolsOpenWebsite
    val statisticsManager = LocalStatisticsManager.current
    // Built once per composition; each click extends it with the link's own type.
    val openLinkEventData = EventAction.open + EventGenerator.mouse + EventData.Tool(feedItem.applicationType)
    ToolLinksList(
        links = {
            if (productOverview == null || productOverview.additionalLinks.isEmpty()) {
                // The homepage click is logged with ToolLinkTarget.LinkTarget as its link type,
                // not with the type stored in the link model.
                HomepageLink(feedItem.name, feedItem.homeUrl) {
                    statisticsManager.event(
                        event,
                        openLinkEventData + EventData.Link(ToolLinkTarget.LinkTarget)
                    )
                }
            } else {
                // Feed links are shown with `external = false`, like the homepage link.
                productOverview.additionalLinks.forEach { additionalLink ->
                    ToolLink(additionalLink, false) {
                        statisticsManager.event(
                            event,
                            openLinkEventData + EventData.Link(additionalLink.type)
                        )
                    }
                }
            }
            customLinks?.invoke()
        }
    )
}

@Composable
fun HomepageLink(
    name: String,
    url: String,
    onClick: () -> Unit = {}
) {
    // Builds a link model on the spot; the label is a translation that takes the tool name as its
    // argument.
    ToolLink(
        productLink = ApplicationManagerModelAdditionalLink(
            type = STRINGS[13],
            name = LocalI18n.current.tr(STRINGS[8], name),
            link = url
        ),
        external = false,
        onClick = onClick
    )
}

@Composable
fun OtherVersionsLink(
    applicationType: String,
    toolName: String
) {
    val navigator = localNavigator.current
    val i18n = LocalI18n.current
    // Navigates to the in-app versions screen instead of opening a URL, and logs no statistics
    // event.
    Link(
        i18n.tr(STRINGS[25]),
        icon = Icon.Download,
        iconSize = ICON_SIZE,
        onClick = {
            navigator.navigate(Screen.ToolVersions(applicationType, toolName))
        }
    )
}

@Composable
fun ToolLink(
    productLink: ApplicationManagerModelAdditionalLink,
    external: Boolean = true,
    onClick: () -> Unit = {}
) {
    Link(
        text = productLink.name,
        target = productLink.link,
        icon = iconsByLinkType.getOrDefault(productLink.type, Icon.Link),
        iconSize = ICON_SIZE,
        external = external,
        onClick = onClick
    )
}

@Composable
fun ToolLinksList(
    modifier: Modifier = Modifier,
    links: @Composable () -> Unit
) {
    Zebra(LINK_PADDING, modifier) {
        links()
    }
}

private object ToolLinkTarget {

    /**
     * Decoded when the object is first accessed, with its own key set and a mask of 4 for
     * single-character input.
     */
    val LinkTarget = xorDecode(38, prepareChars("", 4), LINK_TARGET_KEYS)
}

/**
 * Fills 29 slots from two blobs in turn. `count` is shared, so the second blob continues where the
 * first stopped. The final unchecked cast relies on every slot having been filled.
 */
private fun decodeStrings(): Array<String> {
    val table = arrayOfNulls<String>(29)
    var count = 0

    // Each blob holds length-prefixed chunks; the first chunk's length is given separately.
    fun readBlob(blob: String, firstLength: Int, key: Int) {
        if (blob.isEmpty()) return table.fill("")
        var pos = -1
        var chunkLength = firstLength
        while (true) {
            pos++
            table[count++] = xorDecode(key, prepareChars(blob.substring(pos, pos + chunkLength), 0x21), TABLE_KEYS)
            pos += chunkLength
            if (pos >= blob.length) break
            chunkLength = blob[pos].code
        }
    }

    readBlob("", 15, 34)
    readBlob("", 12, 81)
    @Suppress("UNCHECKED_CAST")
    return table as Array<String>
}

/**
 * Only single-character strings get the extra mask; longer ones are returned unchanged. The array
 * is fresh, so xorDecode can change it in place.
 */
private fun prepareChars(s: String, singleMask: Int): CharArray {
    val chars = s.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor singleMask).toChar()
    }
    return chars
}

private fun xorDecode(key: Int, chars: CharArray, keys: IntArray): String {
    for (i in chars.indices) {
        // Character i is XORed with `key xor keys[i % 7]`. For example, key 34 with keys[0] = 86
        // gives 116 for the first character. XOR undoes itself, so the same step encodes and
        // decodes.
        chars[i] = (chars[i].code xor (key xor keys[i % 7])).toChar()
    }
    // Interning makes equal decoded strings share one instance.
    return String(chars).intern()
}
