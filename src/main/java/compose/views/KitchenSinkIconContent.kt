package compose.views

import androidx.compose.runtime.Composable
import jewel.Icon
import jewel.icons.Icon
import jewel.icons.icon.settings
import jewel.unit

internal data object KitchenSinkIconContent {
    private val contentDescription = ""

    @Composable
    operator fun invoke() {
        Icon(
            Icon.settings,
            contentDescription,
            2.unit,
            3.unit,
        )
    }
}
