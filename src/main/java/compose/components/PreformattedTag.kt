/*
 * Appends a tag's content unchanged to an annotated string in the secondary text color, ignoring
 * hover state.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import unnamed.SECONDARY_TEXT_COLOR

internal class PreformattedTag(
    override val id: String,
    override val content: String,
) : Tag {
    override val name: TagName
        get() = TagName.Preformatted

    @Composable
    override fun annotate(builder: AnnotatedString.Builder, isHovered: Boolean) {
        with(builder) {
            pushStyle(SpanStyle(color = SECONDARY_TEXT_COLOR.current()))
            append(content)
            // Popping ends the pushed style, so text appended to the builder afterward doesn't
            // take this color.
            pop()
        }
    }
}
