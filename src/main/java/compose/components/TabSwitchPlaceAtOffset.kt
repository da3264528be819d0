/*
 * Placement callback that places one measured child at a fixed x and y offset when it is run
 * inside a placement scope.
 */
package compose.components

import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.IntOffset

private class TabSwitchPlaceAtOffset(
    private val placeable: Placeable,
    private val offset: IntOffset,
) : Function1<Placeable.PlacementScope, Unit> {
  override fun invoke(scope: Placeable.PlacementScope) {
    return scope.run { placeable.place(offset.x, offset.y) }
  }
}
