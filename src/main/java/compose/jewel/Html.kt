/*
 * Turns an HTML string into Compose UI by parsing it with jsoup. Container splits child nodes into
 * block elements and runs of inline nodes, and appendNode builds each inline run recursively into
 * one styled AnnotatedString. GifAnimation and SkottieAnimation each run a LaunchedEffect that
 * advances a state value, and their Canvas reads that value, so every change redraws it.
 */
package compose.jewel

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import kotlinx.coroutines.delay
import org.jetbrains.skia.Bitmap
import org.jetbrains.skia.Codec
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode
import androidx.compose.ui.graphics.asComposeImageBitmap

/**
 * Only these tags start a block group in Container. Any other element joins the surrounding inline
 * run, so an unlisted tag such as table has its text merged into that run.
 */
private val blockTags = setOf("h1", "h2", "h3", "h4", "h5", "h6", "p", "ul", "ol", "li", "div", "img")

/** Renders a small subset of HTML: headings, paragraphs, lists, images and inline text styles. */
@Composable
fun SimpleHtmlView(html: String, modifier: Modifier = Modifier) {
    // Keyed on html, so parsing happens only when the string changes. Only the body's children are
    // shown, so head content is skipped.
    val body = remember(html) { Jsoup.parse(html).body() }
    SelectionContainer(modifier) {
        Column { Container(body.childNodes()) }
    }
}

/** Lays out [nodes]: runs of inline nodes become one text, block elements their [Elements] piece. */
@Composable
fun Container(nodes: List<Node>) {
    val groups = mutableListOf<NodeGroup>()
    // Whitespace-only text between tags is dropped. Consecutive inline nodes merge, so for the
    // nodes text, b, p, a the groups are [text, b], [p], [a].
    nodes.filterNot { it is TextNode && it.isBlank }.forEach { node ->
        val block = node is Element && node.tagName() in blockTags
        if (!block && groups.lastOrNull()?.isBlock == false) {
            groups[groups.lastIndex] = NodeGroup(false, groups.last().nodes + node)
        } else {
            groups += NodeGroup(block, listOf(node))
        }
    }
    val typography = MaterialTheme.typography
    groups.forEach { group ->
        val node = group.nodes.first()
        if (!group.isBlock || node !is Element) {
            Content(group.nodes, typography.body1)
            return@forEach
        }
        when (val tag = node.tagName()) {
            "h1", "h2", "h3", "h4", "h5", "h6" -> {
                // The level is the digit after h, so h3 gives 3 and picks typography.h3 at index
                // 2.
                val level = tag[1].digitToInt()
                val style = listOf(typography.h1, typography.h2, typography.h3, typography.h4, typography.h5, typography.h6)[level - 1]
                Elements.Header(level, node.childNodes(), style)
            }
            "p" -> Elements.Paragraph(node.childNodes(), typography.body1)
            "ul", "ol" -> node.children().filter { it.tagName() == "li" }.forEach { Elements.Li(it.childNodes(), typography.body1) }
            "li" -> Elements.Li(node.childNodes(), typography.body1)
            "img" -> Elements.Img(node)
            else -> Container(node.childNodes())
        }
    }
}

/** One text of inline [nodes]: plain text, bold, italic, code, line breaks and links. */
@Composable
fun Content(nodes: List<Node>, style: TextStyle, modifier: Modifier = Modifier) {
    val linkColor = MaterialTheme.colors.secondary
    val text = remember(nodes, linkColor) {
        buildAnnotatedString { nodes.forEach { appendNode(it, linkColor) } }
    }
    Text(text, modifier, style = style)
}

/**
 * Text nodes are copied as they are, other non-element nodes add nothing, and br adds a newline.
 * An a element becomes a URL link to its href, shown in the secondary color. Other elements wrap
 * their children in bold, italic, monospace or an empty span, so nested tags like b inside i stack
 * their styles.
 */
private fun AnnotatedString.Builder.appendNode(node: Node, linkColor: androidx.compose.ui.graphics.Color) {
    when {
        node is TextNode -> append(node.text())
        node !is Element -> Unit
        node.tagName() == "br" -> append('\n')
        node.tagName() == "a" -> withLink(LinkAnnotation.Url(node.attr("href"))) {
            withStyle(SpanStyle(color = linkColor)) { node.childNodes().forEach { appendNode(it, linkColor) } }
        }
        else -> {
            val span = when (node.tagName()) {
                "b", "strong" -> SpanStyle(fontWeight = FontWeight.Bold)
                "i", "em" -> SpanStyle(fontStyle = FontStyle.Italic)
                "code" -> SpanStyle(fontFamily = FontFamily.Monospace)
                else -> SpanStyle()
            }
            withStyle(span) { node.childNodes().forEach { appendNode(it, linkColor) } }
        }
    }
}

/** Plays the frames of an animated image (GIF) in a loop, scaled by [scaleX]/[scaleY]. */
@Composable
fun GifAnimation(codec: Codec, scaleX: Float, scaleY: Float, modifier: Modifier = Modifier) {
    // One bitmap, sized from the codec's image info, is allocated per codec and reused, and each
    // frame is decoded into it in place.
    val bitmap = remember(codec) { Bitmap().apply { allocPixels(codec.imageInfo) } }
    var frame by remember(codec) { mutableStateOf(0) }
    LaunchedEffect(codec) {
        while (codec.frameCount > 0) {
            codec.readPixels(bitmap, frame)
            // Waits for the frame's own duration in milliseconds, but at least 20, so frames with
            // zero duration do not spin the loop.
            delay(codec.framesInfo[frame].duration.toLong().coerceAtLeast(20))
            // Wraps to frame 0 after the last frame, so with 3 frames the order is 0, 1, 2, 0.
            frame = (frame + 1) % codec.frameCount
        }
    }
    androidx.compose.foundation.Canvas(modifier) {
        if (frame >= 0) scale(scaleX, scaleY, pivot = Offset.Zero) { drawImage(bitmap.asComposeImageBitmap()) }
    }
}

/** Plays a Lottie [animation] scaled by [scaleFactor]; with [animate] false it plays once and holds its last frame. */
@Composable
fun SkottieAnimation(
    animation: org.jetbrains.skia.skottie.Animation,
    animate: Boolean = true,
    scaleFactor: Float = 1f,
    modifier: Modifier = Modifier,
) {
    var time by remember(animation) { mutableStateOf(0f) }
    LaunchedEffect(animation, animate) {
        val start = withFrameNanos { it }
        // With animate true the loop runs until the effect is cancelled. With animate false it
        // ends once time reaches the duration.
        while (animate || time < animation.duration) {
            withFrameNanos { time = (it - start) / 1e9f }
            // Looping wraps the time into the animation's length, so 5.5 s in a 2 s animation
            // becomes 1.5 s. A zero duration is skipped to avoid taking a remainder by zero.
            if (animate && animation.duration > 0f) time %= animation.duration
        }
    }
    androidx.compose.foundation.Canvas(modifier) {
        // Reading time here ties each redraw to the effect's updates. The animation renders into
        // its own size multiplied by scaleFactor.
        animation.seekFrameTime(time)
        drawIntoCanvas {
            animation.render(
                it.nativeCanvas,
                org.jetbrains.skia.Rect.makeWH(animation.width * scaleFactor, animation.height * scaleFactor),
            )
        }
    }
}
