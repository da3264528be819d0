/*
 * Draws the standard tab-row divider used between project groups.
 */
package compose.components

import androidx.compose.material.TabRowDefaults
import androidx.compose.runtime.Composable

internal val ProjectGroupDivider: @Composable (Boolean) -> Unit = {
    TabRowDefaults.Divider()
}
