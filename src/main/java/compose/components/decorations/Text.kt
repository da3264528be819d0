package compose.components.decorations

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import unnamed.SECONDARY_TEXT_COLOR

/** Text in the secondary colour. */
@Composable
fun SecondaryText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = LocalTextStyle.current,
    textAlign: TextAlign? = null,
    fontSize: TextUnit = TextUnit.Unspecified,
) = Text(text, modifier, SECONDARY_TEXT_COLOR.current(), fontSize, textAlign = textAlign, style = style)

/** Shows or hides [content] with the default fade. */
@Composable
fun FadeInOut(visible: Boolean, modifier: Modifier = Modifier, content: @Composable AnimatedVisibilityScope.() -> Unit) =
    AnimatedVisibility(visible, modifier, DefaultEnterTransition, DefaultExitTransition, content = content)
