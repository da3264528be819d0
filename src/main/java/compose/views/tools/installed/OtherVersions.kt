/*
 * Shows the other available versions of one tool in a grid, inside a view that keeps the default
 * top and bottom padding but drops the side padding. When the grid's callback fires, it sends an
 * install event to the statistics manager tagged with the tool type, build, the grid's event
 * source and the other-versions source.
 */
package compose.views.tools.installed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.demo.LocalStatisticsManager

import components.layout.View
import components.layout.defaultViewContentPaddings

import compose.components.ToolVersionsGrid

@Composable
public fun OtherVersions(
  tool: ApplicationManagerModelRemoteEntryModel,
) {
  // Only the vertical default paddings are kept, so the grid runs to the view's side edges.
  View(fillMaxSize = false, contentPadding =
      PaddingValues(
    start = 0.dp,
    top = defaultViewContentPaddings.calculateTopPadding(),
    end = 0.dp,
    bottom = defaultViewContentPaddings.calculateBottomPadding(),
  )) {
    // Read here because a CompositionLocal can only be read during composition, not inside the
    // non-composable callback below.
    val statisticsManager = LocalStatisticsManager.current
    ToolVersionsGrid(tool) { toolContentModel, eventSource ->
      // Reports an install started from the "other versions" list
      statisticsManager.event(Counters.UI.InstalledTools, EventAction.install +
          EventData.Tool(toolContentModel.applicationType) +
          EventData.Build(toolContentModel.build) + eventSource +
          EventSource.otherVersions,)
    }
  }
}
