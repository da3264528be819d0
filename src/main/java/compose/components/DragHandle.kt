/*
 * BoxScope content that shows the drag handle icon and, on hover, its hotkey tooltip; the opt-in
 * is needed because TooltipArea is experimental foundation API.
 */
package compose.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

@OptIn(ExperimentalFoundationApi::class)
internal val DragHandle: @Composable BoxScope.(Dp) -> Unit = {
    TooltipArea(
        DragHandleTooltip,
        content = DragHandleIcon
    )
}
