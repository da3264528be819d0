/*
 * Shows the project group's Space icon and repeats its description as a hover tooltip.
 */
package compose.components

import androidx.compose.runtime.Composable
import compose.jewel.TooltipArea

internal val ProjectGroupTitleIcon: @Composable (String) -> Unit = { iconDescription ->
    TooltipArea(iconDescription) {
        ProjectGroupSpaceIcon(iconDescription)()
    }
}
