/*
 * Renders a string with inline markup as a single Text. `parseTags` splits the string into plain
 * runs and Tag objects. TaggedText then asks each tag to append its own styled text to an
 * AnnotatedString.Builder and records the character range it produced. The hovered link is tracked
 * by tag id and fed back into `annotate`, so hovering restyles the link on the next composition.
 * Taps read the link URL annotation at the tapped offset and open it. The last text layout is kept
 * in state because pointer positions can be mapped to character offsets only after Text has laid
 * out.
 */
package compose.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.em
import com.jetbrains.toolbox.demo.LocalOsIntegration
import jewel.Icon
import jewel.icons.icon.ExternalLink
import unnamed.LINK_HOVER_COLOR
import jewel.icons.Icon as Icons

/** The kinds of markup a [TaggedText] understands, written `<name>content</name>` with the lower-case name. */
enum class TagName { Bold, Icon, Link, Preformatted }

/** A piece of marked-up text that adds itself, styled, to an annotated string. */
interface Tag {
    val id: String
    val content: String
    val name: TagName

    @Composable
    fun annotate(builder: AnnotatedString.Builder, isHovered: Boolean)
}

/**
 * Group 1 is the tag name. The closing tag must repeat it (`\1`), and the lazy `.*?` stops at the
 * first such closing tag, so nested tags of the same name end early. DOT_MATCHES_ALL lets the
 * content span several lines.
 */
private val tagPattern = Regex("<(\\w+)>(.*?)</\\1>", RegexOption.DOT_MATCHES_ALL)

/** Splits [text] into plain strings and [Tag]s; each tag's id is its position. */
internal fun parseTags(text: String): List<Any> {
    val parts = mutableListOf<Any>()
    var last = 0
    tagPattern.findAll(text).forEach { match ->
        val (name, content) = match.destructured
        // The list grows by two per tag (text, then tag), so ids run 0, 2, 4 and stay unique.
        val id = parts.size.toString()
        val tag = when (TagName.entries.firstOrNull { it.name.equals(name, ignoreCase = true) }) {
            TagName.Bold -> BoldTag(id, content)
            TagName.Icon -> IconTag(id, content)
            TagName.Link -> LinkTag(id, content)
            TagName.Preformatted -> PreformattedTag(id, content)
            null -> return@forEach
        }
        parts += text.substring(last, match.range.first)
        parts += tag
        last = match.range.last + 1
    }
    // The trailing run is always appended, so the list always ends with a String, possibly empty.
    parts += text.substring(last)
    return parts
}

/** Text with bold, icon, link and preformatted markup; a click on a link opens it. */
@Composable
fun TaggedText(text: String, modifier: Modifier = Modifier, inlineContent: Map<String, @Composable () -> Unit> = emptyMap()) {
    val osIntegration = LocalOsIntegration.current
    // Parsing is cached per text, but the annotated string is rebuilt on every composition because
    // hover changes the styles.
    val parts = remember(text) { parseTags(text) }
    var hoveredId by remember { mutableStateOf<String?>(null) }
    var layout by remember { mutableStateOf<TextLayoutResult?>(null) }
    val ranges = mutableMapOf<IntRange, Tag>()
    val builder = AnnotatedString.Builder()
    parts.forEach { part ->
        if (part is Tag) {
            val start = builder.length
            part.annotate(builder, part.id == hoveredId)
            // A tag that appends nothing gets an empty range, which no offset can fall into.
            ranges[start until builder.length] = part
        } else {
            builder.append(part as String)
        }
    }
    val annotated = builder.toAnnotatedString()
    // Returns the tag owning the character at `offset`, but only if that tag is a link. A null
    // offset (no layout yet) gives null.
    fun linkAt(offset: Int?) = ranges.entries.firstOrNull { offset != null && offset in it.key && it.value is LinkTag }?.value
    val linkColor = MaterialTheme.colors.secondary
    val hoverColor = LINK_HOVER_COLOR.current()
    // Both ids show the same external-link icon, in the link colour or the hover colour. The
    // caller's inlineContent is added after with `+`, so a caller entry with the same key replaces
    // these.
    val icons: Map<String, @Composable () -> Unit> = mapOf(
        LinkTag.EXTERNAL_LINK_CONTENT_ID to @Composable { Icon(Icons.ExternalLink, null, tint = linkColor) },
        LinkTag.EXTERNAL_LINK_HOVERED_CONTENT_ID to @Composable { Icon(Icons.ExternalLink, null, tint = hoverColor) },
    ) + inlineContent
    Text(
        annotated,
        modifier
            .onPointerEvent(PointerEventType.Move) { event ->
                hoveredId = linkAt(layout?.getOffsetForPosition(event.changes.first().position))?.id
            }
            .onPointerEvent(PointerEventType.Exit) { hoveredId = null }
            .pointerInput(annotated) {
                detectTapGestures { position ->
                    val offset = layout?.getOffsetForPosition(position) ?: return@detectTapGestures
                    // Taps go by URL annotations rather than by `ranges`. A tap before the first
                    // layout is ignored.
                    annotated.getStringAnnotations(LinkTag.LINK_URL_ANNOTATION_TAG, offset, offset).firstOrNull()
                        ?.let { osIntegration.openUrl(it.item) }
                }
            },
        inlineContent = icons.mapValues { (_, icon) ->
            InlineTextContent(Placeholder(1.em, 1.em, PlaceholderVerticalAlign.Center)) { icon() }
        },
        onTextLayout = { layout = it },
    )
}
