/*
 * Renders parsed HTML nodes as Compose UI: headers, paragraphs, list items and images. Header and
 * Paragraph pass their nodes to Content with a top padding equal to the font size times a ratio
 * looked up in paddingRatios. Li puts a computed bullet string beside a Container of the item's
 * nodes. Img loads bytes through LocalExternalResourceLoader and shows them either through
 * GifAnimation or as a static bitmap. Tag names, attribute names and padding keys come from string
 * tables that are decoded once, when the companion object is initialized.
 */
package compose.jewel

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.demo.LocalExternalResourceLoader
import jewel.unit
import org.jetbrains.skia.Codec
import org.jetbrains.skia.Data
import org.jetbrains.skia.Image
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode

class Elements {

    companion object {
        @Composable
        fun Header(level: Int, nodes: List<Node>, style: TextStyle) {
            // In a light theme the text uses onBackground; in any other theme it is forced to
            // white.
            CompositionLocalProvider(
                LocalContentColor provides if (MaterialTheme.colors.isLight) MaterialTheme.colors.onBackground else Color.White,
            ) {
                Content(
                    nodes = nodes, style = style,
                    modifier = Modifier.padding(
                        verticalPaddings(
                            style.fontSize.value,
                            paddingRatios.getValue(paddingKeys[level - 1])
                        )
                    )
                )
            }
        }


        @Composable
        fun Paragraph(nodes: List<Node>, style: TextStyle) {
            Content(
                nodes = nodes,
                style = style,
                modifier = Modifier.padding(verticalPaddings(style.fontSize.value, paddingRatios.getValue("")))
            )
        }

        @Composable
        fun Li(nodes: List<Node>, style: TextStyle) {
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                // The bullet is derived from the first node only, and it gets end padding so it
                // does not touch the item's content.
                Content(listOf(TextNode(computeListBullet(nodes.firstOrNull()))), style, Modifier.padding(end = 1.unit))


                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Container(nodes)
                }
            }
        }

        private fun computeListBullet(node: Node?): String {
            // The search starts at the node itself. When no enclosing list element is found, the
            // bullet is empty.
            val parent = node?.let { parentList(it) } ?: return ""
            return when (parent.tagName()) {
                // This yields the 1-based position of the node's parent among the list's children
                // with the matching tag. If the parent is the third such child, the bullet is "3";
                // if it is not among them, indexOf returns -1 and the bullet is "0".
                strings[7] -> parent.children().filter { it.tagName() == strings[24] }.indexOf(node.parent()) + 1
                else -> when (parent.parent()?.tagName()) {
                        // Both branches yield an empty bullet, whatever the grandparent's tag is.
                        strings[19] -> ""
                        else -> ""
                    }
            }.toString()
        }

        private fun parentList(node: Node): Element? {
            var nextNode: Node? = node
            while (nextNode != null) {
                // The walk climbs through parent() until it meets an element with either list tag,
                // or until it runs out of ancestors.
                if (nextNode is Element && (nextNode.tagName() == strings[32] || nextNode.tagName() == strings[27])) {
                    return nextNode
                }
                nextNode = nextNode.parent()
            }
            return null
        }

        @Composable
        fun Img(node: Node) {
            val resourceLoader = LocalExternalResourceLoader.current
            val src = node.attr(strings[9])
            // The state starts as an empty array, so nothing is drawn until the load finishes.
            val data = remember { mutableStateOf(ByteArray(0)) }
            // Keying the effect on src restarts the load whenever the attribute changes.
            LaunchedEffect(src) {
                // An image that can't be loaded is left out
                data.value = try { resourceLoader.load(src) } catch (e: Exception) { ByteArray(0) }
            }
            // An empty result covers both a failed load and a load still in progress.
            if (data.value.isEmpty()) return
            val skiaImage = Image.makeFromEncoded(data.value)

            if (src.endsWith(strings[29])) {

                val width = node.attr(strings[31]).toIntOrNull()
                val height = node.attr(strings[20]).toIntOrNull()

                val aspectRatio = skiaImage.width.toFloat() / skiaImage.height.toFloat()
                // The target width is the explicit width if given, else the height times the
                // aspect ratio, else the intrinsic width, capped at 392. For an 800×400 image with
                // no attributes, the aspect ratio is 2, so widthMax is 392 and heightMax is 196.
                val widthMax = (width ?: height?.times(aspectRatio)?.toInt() ?: skiaImage.width).coerceAtMost(392)
                val heightMax = widthMax / aspectRatio

                // With the 800×400 example, both scale factors passed below come to 0.49, so the
                // aspect ratio is preserved.
                val usedRatio = widthMax.toFloat() / skiaImage.width.toFloat()

                GifAnimation(
                    Codec.makeFromData(Data.makeFromBytes(data.value)),
                    usedRatio,
                    heightMax / skiaImage.height.toFloat(),
                )
            } else {
                Image(
                    bitmap = skiaImage.toComposeImageBitmap(),
                    contentDescription = node.attr(strings[2])
                )
            }
        }

        fun verticalPaddings(fontSize: Float, ratio: Float): PaddingValues {
            // The font size's numeric value is reused directly as a dp count, and only top padding
            // is applied.
            val padding = (fontSize * ratio).dp
            return PaddingValues(top = padding, bottom = 0.dp)
        }

        /**
         * These are six keys, indexed by header level minus one.
         */
        private val paddingKeys: Array<String> = deobfuscateStrings(
            count = 6,
            blobs = arrayOf("", ""),
            firstLengths = intArrayOf(2, 2),
            keys = intArrayOf(28, 53),
            singleCharMask = 0x65,
            mix = intArrayOf(95, 45, 1, 99, 16, 89, 101),
        )

        /**
         * The companion properties initialize in textual order, so paddingKeys must stay declared
         * above this map. Duplicate keys keep the last value.
         */
        internal val paddingRatios = mapOf(
            paddingKeys[0] to 2.33f,
            paddingKeys[1] to 0.83f,
            paddingKeys[2] to 1.0f,
            paddingKeys[3] to 0.67f,
            paddingKeys[4] to 1.67f,
            paddingKeys[5] to 1.33f,
            "" to 0.25f,
        )

        /**
         * This is a 34-entry table whose entries are compared with tagName() or passed to attr()
         * in the functions above.
         */
        private val strings: Array<String> = deobfuscateStrings(
            count = 34,
            blobs = arrayOf("", ""),
            firstLengths = intArrayOf(12, 2),
            keys = intArrayOf(72, 79),
            singleCharMask = 0x6a,
            mix = intArrayOf(69, 11, 61, 110, 6, 99, 106),
        )

        /**
         * Decodes a table of encoded strings. Each blob is a run of segments: the first segment's
         * length is given, every following segment is preceded by a char holding its length.
         */
        private fun deobfuscateStrings(
            count: Int,
            blobs: Array<String>,
            firstLengths: IntArray,
            keys: IntArray,
            singleCharMask: Int,
            mix: IntArray,
        ): Array<String> {
            val result = arrayOfNulls<String>(count)
            // Across all blobs, the non-empty ones must together hold exactly count segments.
            // Otherwise the array is either left with nulls before the cast or overrun.
            if (blobs.all { it.isEmpty() }) return Array(count) { "" }
            var index = 0
            for (blobIndex in blobs.indices) {
                val blob = blobs[blobIndex]
                var length = firstLengths[blobIndex]
                var position = 0
                while (true) {
                    result[index++] = decodeSegment(
                        blob.substring(position, position + length),
                        keys[blobIndex],
                        singleCharMask,
                        mix
                    )
                    position += length
                    if (position >= blob.length) break
                    // After each segment, the next char's code gives the length of the following
                    // segment, and the position skips past that length char.
                    length = blob[position].code
                    position++
                }
            }
            @Suppress("UNCHECKED_CAST")
            return result as Array<String>
        }

        private fun decodeSegment(segment: String, key: Int, singleCharMask: Int, mix: IntArray): String {
            val chars = segment.toCharArray()
            // A one-char segment is first XORed with singleCharMask, then XORed again in the loop
            // below. An empty segment would fail at this index.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor singleCharMask).toChar()
            }
            for (i in chars.indices) {
                // Each char is XORed with key XOR mix[i % 7], so mix needs at least seven entries.
                chars[i] = (chars[i].code xor (key xor mix[i % 7])).toChar()
            }
            // Interning makes equal decoded strings share one instance.
            return String(chars).intern()
        }
    }


}
