/*
 * Lets ScrollableColumn draw its top fade edge by forwarding the box scope and offset to
 * TopBlinker.
 */
package components.layout

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import compose.components.TopBlinker

internal object ScrollableColumnTopBlinker {
    @Composable
    fun invoke(scope: BoxScope, topItemOffset: Dp) {
        scope.TopBlinker(topItemOffset)
    }
}
