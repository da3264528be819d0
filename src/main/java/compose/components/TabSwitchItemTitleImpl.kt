/*
 * Defines a tab item whose header is its title string, drawn in whatever TextStyle the caller
 * passes to tabContent, with the other TabSwitchItem settings taken from the constructor.
 */
package compose.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle

data class TabSwitchItemTitleImpl(
    val title: String,
    override val modifier: Modifier = Modifier,
    override val badge: String? = null,
    override val tooltip: (@Composable () -> Unit)? = null,
    override val scrollable: Boolean = true,
    override val enabled: Boolean = true,
    override val contentPadding: PaddingValues = defaultTabSwitchContentPadding,
    override val content: @Composable () -> Unit
) : TabSwitchItem {

    /**
     * The getter builds a new lambda on each read, and the style comes from the caller.
     */
    override val tabContent: @Composable (TextStyle) -> Unit
        get() = @Composable { style ->
            Text(title, style = style)
        }
}
