/*
 * Draws a segmented selector: one bordered row with a 4 dp rounded shape, where each item is a
 * text selectable as a tab. The item whose value equals selected gets the primary background and
 * white text. Clicking only reports the item's value through onSelect, so the caller must pass
 * that value back as selected for the highlight to move.
 */
package compose.jewel

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import jewel.unit
import unnamed.BORDER_COLOR

/** A row of joined buttons of which the one holding [selected] is filled. */
@Composable
fun <T> ToggleButtonGroup(selected: T, items: List<ToggleButtonItem<T>>, onSelect: (T) -> Unit, modifier: Modifier = Modifier) {
    val shape = RoundedCornerShape(4.dp)
    Row(modifier.border(1.dp, BORDER_COLOR.current(), shape)) {
        items.forEach { item ->
            val isSelected = item.value == selected
            // Values are compared with equals, so two items holding equal values both appear
            // selected.
            Text(
                item.text,
                Modifier.background(if (isSelected) MaterialTheme.colors.primary else Color.Transparent, shape)
                    .selectable(isSelected, role = Role.Tab) { onSelect(item.value) }
                    .padding(horizontal = 2.unit, vertical = 0.5.unit),
                color = if (isSelected) Color.White else LocalContentColor.current,
            )
        }
    }
}

/**
 * A shorthand for pointerHoverIcon, so the given icon shows while the pointer is over the element.
 */
fun Modifier.cursor(icon: PointerIcon): Modifier = pointerHoverIcon(icon)
