/*
 * Builds the card for an installed tool from its feed item: the name as header, a
 * version-and-build subheader, and the icon. The action button appears only for tools with
 * IntelliJ settings and runs a logs check with OS integration and the snackbar manager. The
 * release-notes link appears only when notes exist. The separator, the icon-description suffix and
 * the button title come from small private holder objects.
 */
package compose.views.tools.installed.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalSnackbarManager
import compose.components.WhatsNewInToolLink
import compose.components.decorations.SecondaryText
import compose.components.layout.Card
import jewel.Button
import jewel.ImageFromDataUrl
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Each optional card slot gets null instead of a lambda when its condition fails.
 */
@Composable
fun ToolCard(
    tool: ApplicationManagerModelLocalEntryModel,
) {
    val snackbarManager = LocalSnackbarManager.current
    val osIntegration = LocalOsIntegration.current
    val i18n = LocalI18n.current
    val feedItem = tool.feedItem
    Card(
        header = feedItem.name,
        subheader = { SecondaryText("${feedItem.version}${ToolCardSeparator.separator}${feedItem.build}") },
        image = {
            ImageFromDataUrl(
                url = feedItem.iconUrl,
                contentDescription = feedItem.name + ToolCardIconDescription.suffix
            )
        },
        actionButtons = if (tool.settingsModel.intellij == null) null else {
            {
                Button(
                    i18n.tr(ToolCardStrings.strings[0]),
                    {
                        // Launched in GlobalScope, so the check is not cancelled if the card
                        // leaves composition.
                        GlobalScope.launch { ToolLogsCheck(tool, osIntegration, snackbarManager, feedItem) }
                    }
                )
            }
        },
        content = if (feedItem.whatsNew == null) null else {
            {
                // Passes tool settings as the event source for the link.
                WhatsNewInToolLink(tool, EventSource.toolSettings, true)
            }
        }
    )
}

private object ToolCardSeparator {
    /**
     * Computed once, when the object is first accessed.
     */
    val separator: String = "".toString()
}

private object ToolCardIconDescription {
    /**
     * The suffix is appended directly to the tool name for the icon's content description.
     */
    val suffix: String = "".toString()
}

private object ToolCardStrings {
    /**
     * Only index 0 is read, for the button title.
     */
    val strings: Array<String> = arrayOf( "".toString() )
}
