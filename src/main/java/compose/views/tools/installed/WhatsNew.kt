/*
 * Shows the release notes for one version of a tool, with a footer that can start an update. The
 * local entry that matches the tool's application and channel is looked up in the application
 * manager's state and passed to the footer. Both footer actions report an update action to
 * statistics, but only the update action also opens the tool with an update requested.
 */
package compose.views.tools.installed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import components.layout.View
import compose.components.WhatsNew
import compose.views.tools.installed.components.ToolUpdateFooter
import navigation.LocalNavigator

@Composable
fun WhatsNew(toolVersion: ApplicationManagerModelRemoteFeedItem, idAndChannel: ApplicationIdAndChannel, isDetected: Boolean = false, installedViaLink: Boolean = false) {
    // Reading the state through collectAsState recomposes the screen, so the lookup runs again
    // whenever the manager state changes.
    val tool = LocalApplicationManager.current.state.collectAsState().value.let { state ->
        val list: List<ApplicationManagerModelLocalEntryModel> = if (isDetected) state.manual else if (installedViaLink) state.auto else state.local
        // first throws if no entry matches both the application id and the channel id.
        list.first { it.feedItem.applicationType == idAndChannel.applicationId && it.channelId == idAndChannel.channelId }
    }

    val statisticsManager = LocalStatisticsManager.current
    val navigator = LocalNavigator.current

    // The content needs toolVersion.whatsNew to be non-null, or it throws. The footer's newBuild
    // is true when this version's build differs from the default update's build, which includes
    // the case of no default update with a non-null build.
    View(
        hideNavigationButtonsOnTop = tool.defaultUpdate != null,
        footer = {
            ToolUpdateFooter(
                tool = tool,
                newBuild = toolVersion.build != tool.defaultUpdate?.build,
                onUpdateClick = {
                    statisticsManager.reportActionUpdateApplication(where = toolVersion.trackingInfo.applicationName, channelID = toolVersion.trackingInfo.channelId, reason = toolVersion.trackingInfo.reason)
                    navigator.openTool(toolVersion, UpdateStatusOptions(updateRequested = true))
                },
                onInstallClick = {
                    statisticsManager.reportActionUpdateApplication(where = toolVersion.trackingInfo.applicationName, channelID = toolVersion.trackingInfo.channelId, reason = toolVersion.trackingInfo.reason)
                }
            )
        },
        content = { WhatsNew(toolVersion.whatsNew!!) })
}
