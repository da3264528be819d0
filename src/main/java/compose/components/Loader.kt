/*
 * Shows a spinning progress indicator in a row, followed by optional text in the given style and
 * optional extra content. Items are vertically centred and half a unit apart; with neither text
 * nor content, only the indicator is drawn.
 */
package compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.TextStyle
import jewel.ProgressIndicator
import jewel.unit

/** A spinning progress indicator followed by [text] and/or [content]. */
@Composable
fun Loader(
    text: String? = null,
    textStyle: TextStyle = LocalTextStyle.current,
    content: (@Composable RowScope.() -> Unit)? = null,
) = Row(horizontalArrangement = Arrangement.spacedBy(0.5.unit), verticalAlignment = Alignment.CenterVertically) {
    ProgressIndicator()
    if (text != null) Text(text, style = textStyle)
    // The content runs with the row's scope as receiver, so it can use RowScope modifiers such as
    // weight.
    content?.invoke(this)
}
