/*
 * Draws a vertical list of radio choices, each a column with a circle, its text and an optional
 * hint line. Selection is owned by the caller: an item is marked when its value equals selected.
 * Clicking calls onSelect with that item's value, even when it is already selected.
 */
package jewel

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import unnamed.BORDER_COLOR
import unnamed.SECONDARY_TEXT_COLOR

/** One choice of a [RadioButtonGroup], with an optional [hint] line under it. */
class RadioItem<T>(
    val text: String,
    val value: T,
    val hint: String? = null,
    val hintColor: Color? = null,
    val enabled: Boolean = true,
)

/** A column of radio buttons; the item whose value is [selected] is marked. */
@Composable
fun <T> RadioButtonGroup(
    items: List<RadioItem<T>>,
    selected: T?,
    modifier: Modifier = Modifier,
    onSelect: (T) -> Unit,
) = Column(modifier, verticalArrangement = Arrangement.spacedBy(1.unit)) {
    val primary = MaterialTheme.colors.primary
    /**
     * Equality, not identity, decides the mark. Several items sharing a value are marked together,
     * and a null selected marks an item whose value is null.
     */
    items.forEach { item ->
        val isSelected = item.value == selected
        // The whole column, hint included, is the click target. Disabled items are dimmed, and
        // selectable ignores their clicks.
        Column(
            Modifier.alpha(if (item.enabled) 1f else 0.4f)
                .selectable(isSelected, item.enabled, Role.RadioButton) { onSelect(item.value) },
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier.size(2.unit).border(1.dp, if (isSelected) primary else BORDER_COLOR.current(), CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    if (isSelected) Box(Modifier.size(1.unit).background(primary, CircleShape))
                }
                Text(item.text, Modifier.padding(start = 1.unit))
            }
            if (item.hint != null) {
                // Indented 3 units to line up under the text: 2 units of circle plus 1 unit of
                // padding. Without hintColor, the secondary text colour is used.
                Text(
                    item.hint, Modifier.padding(start = 3.unit),
                    color = item.hintColor ?: SECONDARY_TEXT_COLOR.current(),
                    style = MaterialTheme.typography.body2,
                )
            }
        }
    }
}
