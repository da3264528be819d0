/*
 * Wraps the shared release-notes view in a page whose footer is the install footer, and logs an
 * install event when Install is pressed. The notes shown come from toolVersion, while the event
 * and the install itself use the model's feed item.
 */
package compose.views.tools.available

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import components.layout.View
import compose.components.WhatsNew
import compose.views.tools.available.components.ToolInstallFooter

// Release notes of a tool that is not installed, with its install footer.
@Composable
fun WhatsNew(toolVersion: ApplicationManagerModelRemoteFeedItem, model: ApplicationManagerModelRemoteEntryModel) {
    val statisticsManager = LocalStatisticsManager.current
    View(footer = {
        ToolInstallFooter(model) {
            // The event carries the model's feed item type and build, not those of toolVersion.
            statisticsManager.event(
                Counters.UI.AvailableTools,
                EventAction.install + EventData.Tool(model.feedItem.applicationType) + EventData.Build(model.feedItem.build)
            )
        }
    }) {
        // A missing release note renders as empty text rather than skipping the view.
        WhatsNew(toolVersion.whatsNew ?: "")
    }
}
