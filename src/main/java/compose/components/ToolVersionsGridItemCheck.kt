package compose.components

import com.jetbrains.toolbox.analytics.EventGenerator

// Default no-op handler for a grid item event.
internal class ToolVersionsGridItemCheck : (EventGenerator) -> Unit {
  override fun invoke(t: EventGenerator) {

  }
}
