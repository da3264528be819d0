/*
 * Draws clickable link-styled rows. Link and LinkButton both hand their content to LinkRow, which
 * owns the hover and click handling and passes in the colour to paint with: the hover colour while
 * the pointer is over the row, the theme's secondary colour otherwise. Link adds an optional
 * leading icon and an external-link mark, and can open a URL through the OS integration.
 * LinkButton can be disabled and underlined.
 */
package compose.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.ui.unit.Dp
import com.jetbrains.toolbox.demo.LocalOsIntegration
import jewel.Icon
import jewel.icons.icon.ExternalLink
import jewel.unit
import unnamed.LINK_HOVER_COLOR
import jewel.icons.Icon as Icons

/**
 * A link: [icon] and [text] in the link colour. A click runs [onClick], then opens [target] if there is one;
 * [external] adds the external-link mark.
 */
@Composable
fun Link(
    text: String,
    target: String? = null,
    icon: ImageVector? = null,
    iconSize: Dp = 2.unit,
    external: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    val osIntegration = LocalOsIntegration.current
    // onClick runs before the URL is opened; with neither set, a click has no effect. Link always
    // passes enabled, so it is never faded.
    LinkRow({ onClick?.invoke(); target?.let(osIntegration::openUrl) }, true) { color ->
        if (icon != null) Icon(icon, null, iconSize, tint = color)
        Text(text, color = color)
        // The external mark is drawn at 1.5 units, smaller than the 2-unit default of the leading
        // icon.
        if (external) Icon(Icons.ExternalLink, null, 1.5.unit, tint = color)
    }
}

/** A text button drawn as a link; [outline] underlines it. */
@Composable
fun LinkButton(text: String, click: () -> Unit, enabled: Boolean = true, outline: Boolean = false) =
    LinkRow(click, enabled) { color ->
        Text(text, color = color, textDecoration = if (outline) TextDecoration.Underline else null)
        // a blank text still leaves a link to click: a short bar in the link colour
        if (text.isEmpty()) androidx.compose.foundation.layout.Box(Modifier.size(2.unit, 0.25.unit).background(color))
    }

/**
 * Shared row behind both link kinds. One interaction source feeds both the hover tracking and the
 * click. A disabled row is faded to 40%, keeps the default pointer, and tracks neither hover nor
 * clicks, so it always stays in the non-hover colour.
 */
@Composable
private fun LinkRow(
    onClick: () -> Unit,
    enabled: Boolean,
    content: @Composable (androidx.compose.ui.graphics.Color) -> Unit,
) {
    // Remembered so that the hover state survives recomposition; a new source on every pass would
    // drop it.
    val interaction = remember { MutableInteractionSource() }
    val hovered by interaction.collectIsHoveredAsState()
    Row(
        Modifier.alpha(if (enabled) 1f else 0.4f)
            .hoverable(interaction, enabled)
            .pointerHoverIcon(if (enabled) PointerIcon.Hand else PointerIcon.Default)
            .clickable(interaction, null, enabled, role = Role.Button, onClick = onClick),
        horizontalArrangement = Arrangement.spacedBy(0.5.unit),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The colour is picked here once per composition and passed down, so the icons and the
        // text always change colour together.
        content(if (hovered) LINK_HOVER_COLOR.current() else MaterialTheme.colors.secondary)
    }
}
