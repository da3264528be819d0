/*
 * Lets ScrollableColumn draw its bottom fade edge by forwarding the box scope and offset to
 * BottomBlinker.
 */
package components.layout

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import compose.components.BottomBlinker

internal object ScrollableColumnBottomBlinker {
    @Composable
    fun invoke(scope: BoxScope, bottomItemOffset: Dp) {
        scope.BottomBlinker(bottomItemOffset)
    }
}
