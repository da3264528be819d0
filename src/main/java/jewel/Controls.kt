/*
 * Supplies the small stateless controls the screens build on. All sizes come from the 8dp layout
 * unit. Colours come from the material theme plus the shared border, hover and secondary-text
 * colours, so they follow whichever palette JewelTheme provides. Disabled controls are dimmed to
 * 0.4 alpha instead of recoloured. The caller owns every checked or selected value and receives
 * changes through callbacks; only IconButton keeps local state, for hover.
 */
package jewel

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import jewel.icons.icon.Checkmark
import unnamed.BORDER_COLOR
import unnamed.HOVER_BACKGROUND
import unnamed.SECONDARY_TEXT_COLOR
import androidx.compose.material.Icon as MaterialIcon
import jewel.icons.Icon as Icons

/**
 * One 4dp corner shape shared by button backgrounds, borders and the icon-button hover highlight.
 */
private val shape = RoundedCornerShape(4.dp)

/** Plain text label; a disabled label is drawn in the secondary colour. */
@Composable
fun Label(text: String, modifier: Modifier = Modifier, enabled: Boolean = true) {
    Text(text, modifier, color = if (enabled) LocalContentColor.current else SECONDARY_TEXT_COLOR.current())
}

/**
 * A push button. Default look is outlined; [primary] and [isDefault] are filled with the accent colour
 * ([isDefault] also fires on Enter), [destructive] uses the error colour, [outline] keeps only the border.
 */
@Composable
fun Button(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    primary: Boolean = false,
    destructive: Boolean = false,
    outline: Boolean = false,
    compact: Boolean = false,
    isDefault: Boolean = false,
    focusable: Boolean = true,
) {
    val colors = MaterialTheme.colors
    // Fill needs primary or default and is cancelled by outline: primary=true with outline=true
    // gives a transparent button with an accent border and accent text.
    val filled = (primary || isDefault) && !outline
    // Destructive buttons take the theme's onError colour as their accent for text, border and any
    // fill.
    val accent = if (destructive) colors.onError else colors.primary
    val textColor = when {
        filled -> Color.White
        destructive || outline -> accent
        else -> LocalContentColor.current
    }
    // Background and border come before padding so they cover the padded area. The alpha only
    // dims, while clicks are blocked by clickable's own enabled flag.
    Box(
        modifier
            .alpha(if (enabled) 1f else 0.4f)
            .background(if (filled) accent else Color.Transparent, shape)
            .border(1.dp, if (filled || outline || destructive) accent else BORDER_COLOR.current(), shape)
            .focusProperties { canFocus = focusable }
            .onKeyEvent {
                // Only an enabled default button reacts, and only on key release, so one press
                // fires once. Returning true consumes Enter so it does not also reach parents;
                // every other key returns false and passes on.
                val enter = isDefault && enabled && it.type == KeyEventType.KeyUp && it.key == Key.Enter
                if (enter) onClick()
                enter
            }
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = if (compact) 2.unit else 3.unit, vertical = if (compact) 0.5.unit else 1.unit),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = textColor, style = MaterialTheme.typography.body1)
    }
}

/** An icon of [size] centred in a box of [areaSize]. */
@Composable
fun Icon(
    imageVector: ImageVector,
    contentDescription: String?,
    size: Dp = 2.unit,
    areaSize: Dp = size,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
) {
    // The outer box fixes the layout and hit area at areaSize while the glyph is drawn at size, so
    // IconButton gets a 3-unit (24dp) target around a 2-unit (16dp) glyph.
    Box(modifier.size(areaSize), contentAlignment = Alignment.Center) {
        MaterialIcon(imageVector, contentDescription, Modifier.size(size), tint)
    }
}

/** A square icon button, highlighted on hover. */
@Composable
fun IconButton(
    imageVector: ImageVector,
    contentDescription: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Remembered so the same source survives recomposition. It is shared by hoverable and
    // clickable, so hover drives the background, and the null indication turns off the click
    // ripple.
    val interaction = remember { MutableInteractionSource() }
    val hovered by interaction.collectIsHoveredAsState()
    Icon(
        imageVector, contentDescription, 2.unit, 3.unit,
        modifier
            .background(if (hovered) HOVER_BACKGROUND.current() else Color.Transparent, shape)
            .hoverable(interaction)
            .clickable(interaction, null, role = Role.Button, onClick = onClick),
    )
}

/** A check box with its [title] on the right. */
@Composable
fun Checkbox(
    title: String,
    valueState: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    val primary = MaterialTheme.colors.primary
    // Box and title form one toggleable target, so clicking the title also flips the box;
    // onCheckedChange receives the negation of valueState.
    Row(
        modifier.toggleable(valueState, role = Role.Checkbox, onValueChange = onCheckedChange),
        horizontalArrangement = Arrangement.spacedBy(1.unit),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(2.unit)
                .background(if (valueState) primary else Color.Transparent, RoundedCornerShape(3.dp))
                .border(1.dp, if (valueState) primary else BORDER_COLOR.current(), RoundedCornerShape(3.dp)),
        ) {
            // The checkmark is composed only when checked, drawn white over the filled primary
            // box.
            if (valueState) MaterialIcon(Icons.Checkmark, null, Modifier.size(2.unit), Color.White)
        }
        Text(title)
    }
}

/** An on/off switch; the track takes the accent colour when on. */
@Composable
fun Toggle(checked: Boolean, onCheckedChange: (Boolean) -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) {
    // Track of 4 by 2 units (32 by 16dp), made a pill by CircleShape; taps are ignored while
    // disabled.
    Box(
        modifier
            .alpha(if (enabled) 1f else 0.4f)
            .size(4.unit, 2.unit)
            .background(if (checked) MaterialTheme.colors.primary else BORDER_COLOR.current(), CircleShape)
            .toggleable(checked, enabled = enabled, role = Role.Switch, onValueChange = onCheckedChange),
    ) {
        // The 1.5-unit thumb sits 0.25 unit from the top. Its left edge is at 0.25 unit when off
        // and 2.25 units when on, leaving 0.25 unit on the right (2.25 + 1.5 = 3.75 of 4).
        Box(
            Modifier.offset(x = if (checked) 2.25.unit else 0.25.unit, y = 0.25.unit)
                .size(1.5.unit)
                .background(Color.White, CircleShape),
        )
    }
}
