/*
 * Builds menus on the material DropdownMenu. Dropdown opens from any anchor content, and Select
 * shows a bordered field with the current choice. Each keeps its own expanded flag: clicking the
 * anchor sets it, and the shared Menu clears it on dismiss or on any entry click. Entries are
 * DropdownItem values, and the Delimiter singleton is recognised by identity and drawn as a
 * divider line.
 */
package jewel

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.dp
import jewel.icons.icon.Checkmark
import jewel.icons.icon.Expand
import unnamed.BORDER_COLOR
import unnamed.DIALOG_BACKGROUND
import unnamed.DIVIDER_COLOR
import jewel.icons.Icon as Icons

/** A menu entry: [displayText] or, when given, its own [content]. */
class DropdownItem<out T>(
    val displayText: String,
    val value: T,
    val content: (@Composable RowScope.() -> Unit)? = null,
) {
    /**
     * For items drawn only through content; Menu then never shows displayText for them.
     */
    constructor(value: T, content: @Composable RowScope.() -> Unit) : this("", value, content)

    /**
     * Delimiter is matched by reference (===), so an item merely equal to it is still a normal
     * entry. Menu draws it as a line, so its value never reaches a click callback.
     */
    companion object {
        /** A separator line between entries. */
        val Delimiter: DropdownItem<Nothing> = DropdownItem("", null as Nothing?) as DropdownItem<Nothing>
    }
}

/** Opens a menu of [items] under its anchor [content]; a click on an entry hands its value on. */
@Composable
fun <T> Dropdown(
    items: List<DropdownItem<T>>,
    onItemClicked: (T) -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    // Not keyed on items, so the open state survives changes to the list.
    val expanded = remember { mutableStateOf(false) }
    Box(modifier) {
        Row(
            Modifier.clickable { expanded.value = true },
            verticalAlignment = Alignment.CenterVertically,
            content = content,
        )
        // Menu calls onDismiss before onClick, so every entry click also closes the menu.
        Menu(items, expanded.value, { expanded.value = false }) { onItemClicked(it.value) }
    }
}

/** A combo box showing the item whose value is [selectedValue]. */
@Composable
fun <T> Select(
    items: List<DropdownItem<T>>,
    selectedValue: T,
    onValueChange: (T) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Takes the first item equal to selectedValue, skipping the divider. With no match, the field
    // shows empty text and the menu marks nothing.
    val selected = items.firstOrNull { it.value == selectedValue && it !== DropdownItem.Delimiter }
    val expanded = remember { mutableStateOf(false) }
    Box(modifier) {
        Row(
            Modifier.border(1.dp, BORDER_COLOR.current(), RoundedCornerShape(4.dp))
                .clickable { expanded.value = true }
                .padding(horizontal = 1.unit, vertical = 0.5.unit),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(selected?.displayText ?: "")
            Spacer(Modifier.width(1.unit))
            Icon(Icons.Expand, null, 1.5.unit, modifier = Modifier.rotate(90f))
        }
        // Passing selected switches on Menu's checkmark column.
        Menu(items, expanded.value, { expanded.value = false }, selected) { onValueChange(it.value) }
    }
}

/**
 * When selected is given, every entry gets a 3-unit leading column, with a checkmark only beside
 * the item identical to selected, so all labels stay aligned.
 */
@Composable
private fun <T> Menu(
    items: List<DropdownItem<T>>,
    expanded: Boolean,
    onDismiss: () -> Unit,
    selected: DropdownItem<T>? = null,
    onClick: (DropdownItem<T>) -> Unit,
) = DropdownMenu(expanded, onDismiss, Modifier.background(DIALOG_BACKGROUND.current())) {
    items.forEach { item ->
        if (item === DropdownItem.Delimiter) {
            Box(Modifier.fillMaxWidth().height(1.dp).background(DIVIDER_COLOR.current()))
        } else {
            // Dismisses first, then reports the item. Entries with content draw it in the row
            // scope instead of displayText.
            DropdownMenuItem({ onDismiss(); onClick(item) }) {
                if (selected != null) {
                    Box(Modifier.width(3.unit)) { if (item === selected) Icon(Icons.Checkmark, null) }
                }
                item.content?.invoke(this) ?: Text(item.displayText)
            }
        }
    }
}
