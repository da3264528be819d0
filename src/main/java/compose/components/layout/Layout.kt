/*
 * Provides general layout pieces: a card, a row that can wrap, a list-item title with an inline
 * badge icon, a hoverable and clickable list row, an overflow menu, an animated accordion and a
 * collapsible group. ItemTitle and getTitleIconContent must use the same TITLE_ICON_ID, one for
 * the placeholder in the text and one for the key of the content map. AccordionSwitch animates the
 * body of both CollapsibleColumn and the form package's CollapsibleSection.
 */
package compose.components.layout

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.em
import compose.components.decorations.SecondaryText
import compose.components.decorations.defaultTween
import compose.jewel.TooltipArea
import jewel.Dropdown
import jewel.DropdownItem
import jewel.Icon
import jewel.icons.icon.Expand
import jewel.unit
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.HOVER_BACKGROUND
import androidx.compose.ui.graphics.Color
import jewel.icons.Icon as Icons

/** A card: [image] at the left, [header] and [subheader] beside it, then [actionButtons] and [content]. */
@Composable
fun Card(
    header: String,
    modifier: Modifier = Modifier,
    subheader: (@Composable () -> Unit)? = null,
    image: @Composable () -> Unit,
    actionButtons: (@Composable RowScope.() -> Unit)? = null,
    content: (@Composable ColumnScope.() -> Unit)? = null,
) = Row(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(2.unit)) {
    // The image sits centred in a fixed six-unit box, so cards line up whatever the image size.
    Box(Modifier.size(6.unit), contentAlignment = Alignment.Center) { image() }
    Column(verticalArrangement = Arrangement.spacedBy(1.unit)) {
        Column {
            Text(header, style = MaterialTheme.typography.h5)
            subheader?.invoke()
        }
        if (actionButtons != null) Row(horizontalArrangement = Arrangement.spacedBy(1.unit), content = actionButtons)
        // content runs in the inner column's scope, under the header and action buttons.
        content?.invoke(this)
    }
}

/** Lays out its children in a row with [spacing] between them, wrapping onto new lines when [wrap] is set. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun Zebra(
    spacing: Dp,
    modifier: Modifier = Modifier,
    wrap: Boolean = true,
    verticalAlignment: Alignment.Vertical = Alignment.Top,
    content: @Composable () -> Unit,
) = if (wrap) {
    // The same spacing is used between items and between wrapped lines. verticalAlignment applies
    // only when not wrapping.
    FlowRow(modifier, Arrangement.spacedBy(spacing), Arrangement.spacedBy(spacing)) { content() }
} else {
    Row(modifier, Arrangement.spacedBy(spacing), verticalAlignment) { content() }
}

/**
 * Links the placeholder that ItemTitle appends to the entry that getTitleIconContent supplies.
 */
private const val TITLE_ICON_ID = "titleIcon"

/** Inline content that shows [icon] after an [ItemTitle]. */
fun getTitleIconContent(icon: @Composable () -> Unit): Map<String, InlineTextContent> = mapOf(
    TITLE_ICON_ID to InlineTextContent(Placeholder(1.em, 1.em, PlaceholderVerticalAlign.Center)) { icon() },
)

/** The title of a list item; with [needsTitleBadge] followed by the badge icon of [inlineContent] and its [titleBadgeText]. */
@Composable
fun ItemTitle(
    title: String,
    modifier: Modifier = Modifier,
    needsTitleBadge: Boolean = false,
    titleBadgeText: String? = null,
    inlineContent: Map<String, InlineTextContent> = emptyMap(),
) {
    val text = buildAnnotatedString {
        append(title)
        // The placeholder is appended only for a badge. inlineContent must then hold an entry
        // under TITLE_ICON_ID.
        if (needsTitleBadge) {
            append(' ')
            appendInlineContent(TITLE_ICON_ID)
        }
    }
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        Text(text, inlineContent = inlineContent, style = MaterialTheme.typography.subtitle1)
        // The badge text needs both the flag and a non-null text.
        if (needsTitleBadge && titleBadgeText != null) {
            SecondaryText(titleBadgeText, Modifier.padding(start = 0.5.unit), MaterialTheme.typography.body2)
        }
    }
}

/** A clickable list row: [icon] (given its size), [title] and [subtitle], [menu] at the right. */
@Composable
fun LargeItem(
    title: @Composable () -> Unit,
    onClick: () -> Unit,
    icon: @Composable (Dp) -> Unit,
    modifier: Modifier = Modifier,
    subtitle: (@Composable () -> Unit)? = null,
    menu: (@Composable () -> Unit)? = null,
) {
    // One interaction source is shared by hoverable and clickable, so hover drives the background.
    // The null indication means the background is the only visual feedback.
    val interaction = remember { MutableInteractionSource() }
    val hovered by interaction.collectIsHoveredAsState()
    Row(
        modifier.fillMaxWidth()
            .background(if (hovered) HOVER_BACKGROUND.current() else Color.Transparent)
            .hoverable(interaction)
            .pointerHoverIcon(PointerIcon.Hand)
            .clickable(interaction, null, onClick = onClick)
            .padding(horizontal = APP_HORIZONTAL_PADDING, vertical = 1.unit),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon receives its size of four units from the row.
        icon(4.unit)
        Spacer(Modifier.width(1.5.unit))
        // The weight makes the title column take the remaining width, which pushes the menu to the
        // right edge.
        Column(Modifier.weight(1f)) {
            title()
            subtitle?.invoke()
        }
        menu?.invoke()
    }
}

/** A "more" button opening a menu of [menuItems]; a click hands on the item's value. */
@Composable
fun <T> ItemMenu(
    label: String,
    menuItems: List<DropdownItem<T>>,
    onMenuItemOnClick: (T) -> Unit,
    modifier: Modifier = Modifier,
) = TooltipArea(label) {
    // The chosen item's value goes to onMenuItemOnClick, and label goes to the surrounding
    // TooltipArea.
    Dropdown(menuItems, onMenuItemOnClick, modifier) {
        Text("\u22EE", Modifier.padding(horizontal = 1.unit), style = MaterialTheme.typography.h5)
    }
}

/** Expands and collapses [content] vertically. */
@Composable
fun AccordionSwitch(expanded: Boolean, modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) =
    AnimatedVisibility(expanded, modifier, expandVertically(defaultTween()), shrinkVertically(defaultTween())) {
        Column(content = content)
    }

/** The body scope of a [CollapsibleColumn]. */
interface CollapsibleColumnScope : ColumnScope

/**
 * Delegates every ColumnScope member to the wrapped scope, so content keeps the real column's
 * modifiers under its own scope type.
 */
private class CollapsibleColumnScopeImpl(scope: ColumnScope) : CollapsibleColumnScope, ColumnScope by scope

/** A group: a clickable [title] with a chevron that calls [onToggle], and its body while [expanded]. */
@Composable
fun CollapsibleColumn(
    title: String,
    onToggle: () -> Unit,
    expanded: Boolean,
    modifier: Modifier = Modifier,
    content: @Composable CollapsibleColumnScope.() -> Unit,
) = Column(modifier) {
    // The whole title row is clickable. Expansion belongs to the caller, and onToggle must flip
    // expanded for anything to change.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onToggle).padding(horizontal = APP_HORIZONTAL_PADDING, vertical = 1.unit),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SecondaryText(title, style = MaterialTheme.typography.body2)
        Icon(Icons.Expand, null, 1.5.unit, modifier = Modifier.rotate(if (expanded) 90f else 0f))
    }
    // Wraps AccordionSwitch's column scope so content receives a CollapsibleColumnScope.
    AccordionSwitch(expanded) { CollapsibleColumnScopeImpl(this).content() }
}
