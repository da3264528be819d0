/*
 * Provides form building blocks arranged around Field. A Field is a column made of an optional
 * label row, a content row with any trailing part pushed to the right, and an optional description
 * column. The label and description helpers, the check box preference, the collapsible section and
 * the popup help button all compose inside it or next to it. CollapsibleSection either works on a
 * state the caller hands in or keeps its own saved one.
 */
package compose.components.form

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.jetbrains.toolbox.analytics.EventGenerator
import compose.components.decorations.SecondaryText
import compose.components.layout.AccordionSwitch
import compose.jewel.RichTooltip
import jewel.Checkbox
import jewel.Icon
import jewel.icons.icon.ContextHelp
import jewel.icons.icon.Expand
import jewel.unit
import unnamed.APP_HORIZONTAL_PADDING
import jewel.icons.Icon as Icons

/**
 * The default padding for every Field: the app's horizontal padding, plus one unit above and
 * below.
 */
val defaultFieldPaddings: PaddingValues = PaddingValues(horizontal = APP_HORIZONTAL_PADDING, vertical = 1.unit)

/** A form row: optional [label] above, [content] with [trailing] at its right, [description] below. */
@Composable
fun Field(
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = defaultFieldPaddings,
    label: (@Composable RowScope.() -> Unit)? = null,
    description: (@Composable ColumnScope.() -> Unit)? = null,
    trailing: (@Composable RowScope.() -> Unit)? = null,
    content: @Composable RowScope.() -> Unit,
) = Column(modifier.fillMaxWidth().padding(paddingValues), verticalArrangement = Arrangement.spacedBy(0.5.unit)) {
    // The label row is composed only when a label is given, so rows without one take no space.
    if (label != null) Row(verticalAlignment = Alignment.CenterVertically, content = label)
    Row(verticalAlignment = Alignment.CenterVertically) {
        content()
        if (trailing != null) {
            // The weighted spacer pushes trailing to the right edge. Without trailing, content
            // stays at the left.
            Spacer(Modifier.weight(1f))
            trailing()
        }
    }
    if (description != null) Column(content = description)
}

/** The label row of a [Field]. */
@Composable
fun LabelEntry(content: @Composable RowScope.() -> Unit) =
    Row(horizontalArrangement = Arrangement.spacedBy(1.unit), verticalAlignment = Alignment.CenterVertically, content = content)

/** A secondary text line under a field. */
@Composable
fun DescriptionEntry(text: String) = SecondaryText(text, style = MaterialTheme.typography.body2)

/** A row of links or buttons under a field. */
@Composable
fun DescriptionEntry(content: @Composable RowScope.() -> Unit) =
    Row(Modifier.padding(top = 0.5.unit), verticalAlignment = Alignment.CenterVertically, content = content)

/** A check box field with an optional [description] under it. */
@Composable
fun BooleanPreference(
    name: String,
    value: Boolean,
    update: (Boolean) -> Unit,
    paddingValues: PaddingValues = defaultFieldPaddings,
    description: String? = null,
) = Field(
    paddingValues = paddingValues,
    description = description?.let { { Box(Modifier.padding(start = 3.unit)) { DescriptionEntry(it) } } },
) {
    // Any description is indented three units from the start inside the Field.
    Checkbox(name, value, update)
}

/** A titled section whose body opens and closes on a click on its title. */
@Composable
fun CollapsibleSection(
    title: String,
    onToggleExpansion: (EventGenerator) -> Unit = {},
    expandedState: androidx.compose.runtime.MutableState<Boolean>? = null,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) = Column(modifier) {
    // A state passed by the caller lets expansion be driven from outside. Otherwise
    // rememberSaveable keeps the state across recomposition and saved-state restore, starting
    // collapsed.
    val state = expandedState ?: rememberSaveable { mutableStateOf(false) }
    var expanded by state
    Row(
        Modifier.fillMaxWidth()
            .clickable {
                expanded = !expanded
                // The callback fires only when the section opens, never when it closes, and always
                // reports a mouse event.
                if (expanded) onToggleExpansion(EventGenerator.mouse)
            }
            .padding(horizontal = APP_HORIZONTAL_PADDING, vertical = 1.unit),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, style = MaterialTheme.typography.h5)
        Spacer(Modifier.width(0.5.unit))
        // The chevron turns 90 degrees while the section is expanded.
        Icon(Icons.Expand, null, 2.unit, modifier = Modifier.rotate(if (expanded) 90f else 0f))
    }
    AccordionSwitch(expanded, content = content)
}

/** A help button that opens [content] in a popup while [expanded]. */
@Composable
fun ContextHelp(
    expanded: Boolean,
    onExpand: () -> Unit,
    onDismiss: () -> Unit,
    content: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    openButton: @Composable () -> Unit = { Icon(Icons.ContextHelp, null, 2.unit, modifier = Modifier.clickable(onClick = onExpand)) },
) = Box {
    openButton()
    // onDismissRequest only calls onDismiss. The popup stays until the caller sets expanded to
    // false, and the default open button calls onExpand.
    if (expanded) {
        Popup(onDismissRequest = onDismiss, properties = PopupProperties(focusable = true)) {
            // modifier applies to the popup's box, not to the open button.
            Box(modifier) { RichTooltip { content() } }
        }
    }
}
