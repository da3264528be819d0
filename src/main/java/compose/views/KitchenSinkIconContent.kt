/*
 * Draws the Settings icon with a fixed content description and two unit-sized arguments whenever
 * callers invoke this object inside a composition.
 */
package compose.views

import androidx.compose.runtime.Composable
import jewel.Icon
import jewel.icons.Icon
import jewel.icons.icon.Settings
import jewel.unit

internal data object KitchenSinkIconContent {
    private val contentDescription = ""

    @Composable
    operator fun invoke() {
        Icon(
            Icon.Settings,
            contentDescription,
            2.unit,
            3.unit,
        )
    }
}
