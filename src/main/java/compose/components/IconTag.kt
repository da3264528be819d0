/*
 * Defines the Icon kind of Tag, which annotates text by appending an inline-content placeholder
 * keyed by its content string; the placeholder renders only where the text supplies a matching
 * inline-content entry.
 */
package compose.components

import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString

internal class IconTag(override val id: String, override val content: String) : Tag {
    override val name: TagName
        get() = TagName.Icon

    @Composable
    override fun annotate(builder: AnnotatedString.Builder, isHovered: Boolean) {
        builder.appendInlineContent(content)
    }
}
