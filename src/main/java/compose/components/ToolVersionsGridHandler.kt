package compose.components

import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.RemoteFeedItem

// Default no-op handler for a version selected in the grid.
internal class ToolVersionsGridHandler : (RemoteFeedItem, EventGenerator) -> Unit {
  override fun invoke(item: RemoteFeedItem, generator: EventGenerator) {
  }
}
