/*
 * Builds tooltip content on one shared frame. RichTooltip wraps any content in a slightly
 * elevated, rounded, padded surface and makes body1 the default text style. TextTooltip fills that
 * frame with plain text, and HotkeyTooltip fills it with optional text followed by hotkeys.
 * TooltipArea attaches a text tooltip to content.
 */
package compose.jewel

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import compose.components.decorations.SecondaryText
import compose.navigation.Hotkey

import jewel.getUnit

@Composable
fun RichTooltip(content: @Composable BoxScope.() -> Unit) = CompositionLocalProvider(
    LocalTextStyle provides MaterialTheme.typography.body1
) {
    Surface(
        shape = RoundedCornerShape(2.dp),
        elevation = getUnit(0.5)
    ) {
        Box(
            modifier = Modifier.padding(getUnit(0.5)),
            contentAlignment = Alignment.TopStart
        ) {
            content()
        }
    }
}

@Composable
fun TextTooltip(text: String) = RichTooltip {
    Text(text)
}

@Composable
@OptIn(ExperimentalFoundationApi::class)
fun TooltipArea(tooltip: String, content: @Composable () -> Unit) {
    // The named lambda argument does not match the local String overload, so this calls the
    // foundation TooltipArea rather than itself.
    TooltipArea(tooltip = { TextTooltip(tooltip) }, content = content)
}

@Composable
fun HotkeyTooltip(tooltip: String?, vararg hotkeys: Hotkey) = RichTooltip {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // When tooltip is null, only the hotkeys show, without the end padding.
        if (tooltip != null) {
            Text(tooltip, modifier = Modifier.alignByBaseline().padding(end = getUnit(1)))
        }
        // The hotkeys are concatenated through toString with no separator. Both texts align by
        // baseline so they stay level despite their different styles.
        SecondaryText(
            text = hotkeys.joinToString("") { it.toString() },
            modifier = Modifier.alignByBaseline()
        )
    }
}
