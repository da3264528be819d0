/*
 * Composes one OnlineTool row per entry in a collapsible column. Each row gets a remembered opener
 * for the uninstall dialog and a fresh launch action, and a spacer follows when the available
 * tools group is shown. Rows are keyed by application type and channel, so remembered state
 * follows its tool when the list is reordered or shrinks.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.layout.CollapsibleColumnScope

/**
 * Content of the installed tools group of [ToolsList].
 *
 * Shows one [OnlineTool] per entry of [onlineTools], each keyed by its
 * application type and channel. A [ToolsGroupSpacer] follows when
 * [availableGroupVisible] is set.
 **/
internal class OnlineToolsContent(
    private val onlineTools: List<ApplicationManagerModelLocalEntryModel>,
    private val uninstallingToolState: MutableState<ToolUninstallInfo?>,
    private val availableGroupVisible: Boolean,
    private val onToolLaunching: () -> Unit,
    private val applicationManager: ApplicationManager,
    private val statisticsManager: StatisticsManager,
    private val onToolLaunched: () -> Unit,
) {
    /**
     * Called with the column's scope, so rows and spacer take part in the collapsible layout.
     */
    @Composable
    operator fun invoke(scope: CollapsibleColumnScope) {
        // Read once per composition and shared by every row's LaunchTool.
        val osIntegrationManager: OSIntegrationManager = LocalOsIntegration.current

        for (onlineTool in onlineTools) {
            key(ApplicationIdAndChannel(onlineTool.feedItem.applicationType, onlineTool.channelId)) {
                OnlineTool(
                    onlineTool,
                    remember(uninstallingToolState) { ShowUninstallDialog(uninstallingToolState) },
                    LaunchTool(
                        onToolLaunching,
                        applicationManager,
                        statisticsManager,
                        onlineTool,
                        osIntegrationManager,
                        onToolLaunched,
                    ),
                )
            }
        }

        // The spacer separates this group from the available group only when that group will be
        // drawn below.
        if (availableGroupVisible) {
            ToolsGroupSpacer()
        }
    }
}
