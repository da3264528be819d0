/*
 * A tag that appends its content to an AnnotatedString inside a bold span, ignoring the hover
 * flag.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight

/**
 * Renders its content in bold.
 */
internal class BoldTag(
  override val id: String,
  override val content: String,
) : Tag {
  override val name: TagName = TagName.Bold

  @Composable
  override fun annotate(builder: AnnotatedString.Builder, isHovered: Boolean) {
    builder.pushStyle(SpanStyle(fontWeight = FontWeight.Bold))
    builder.append(content)
    // Closing the span keeps text appended afterwards unbolded.
    builder.pop()
  }
}
