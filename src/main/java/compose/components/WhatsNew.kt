/*
 * Shows release notes in two ways: as inline HTML, or as links that open a release-notes screen
 * through the navigator. The link for the program's own update only navigates. The link for an
 * installed tool first sends a statistics event and then opens a screen built from the tool's feed
 * item, its application type and channel, and whether it was detected or installed via a link.
 */
package compose.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import compose.jewel.SimpleHtmlView
import jewel.icons.Icon
import jewel.icons.icon.WhatsNew
import jewel.unit
import navigation.LocalNavigator
import navigation.Screen

// Release notes of a feed item, given as HTML.
@Composable
fun WhatsNew(whatsNew: String) {
    SimpleHtmlView(whatsNew)
}

// Link to the release notes of the newer version of this program.
@Composable
fun WhatsNewInAppLink(updates: com.jetbrains.toolbox.UpdateInfo) {
    val navigator = LocalNavigator.current
    // Carries the whole update info to the screen and sends no statistics event.
    Link(LocalI18n.current.tr(""), icon = Icon.WhatsNew, iconSize = 2.unit, onClick = { navigator.navigate(Screen.WhatsNewInApp(updates)) })
}

// Link to the release notes of an installed tool's build.
@Composable
fun WhatsNewInToolLink(tool: ApplicationManagerModelLocalEntryModel, source: EventSource, withIcon: Boolean) {
    val statisticsManager = LocalStatisticsManager.current
    val navigator = LocalNavigator.current
    // Marked as not external and shows the icon only when withIcon is set. The open event is sent
    // before navigation, and installedViaLink counts as false when the tool has no settings.
    Link(LocalI18n.current.tr(""), icon = if (withIcon) Icon.WhatsNew else null, iconSize = 2.unit, external = false, onClick = {
        statisticsManager.whatsNew(EventAction.open, EventGenerator.mouse, tool.feedItem, source)
        navigator.navigate(
            Screen.WhatsNewInInstalledTool(
                tool.feedItem,
                ApplicationIdAndChannel(tool.feedItem.applicationType, tool.channelId),
                tool.isDetected,
                tool.settings?.installedViaLink ?: false,
            )
        )
    })
}
