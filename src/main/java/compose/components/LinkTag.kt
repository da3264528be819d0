/*
 * Renders a link tag into an annotated string. The content is split into a target and a label, and
 * the target is attached as a string annotation. The label gets a hover-dependent colour and is
 * followed by a non-breaking space and an inline-content marker. The companion fills a string
 * table once at class initialisation through decodeSegment and decode, and the annotation tag, the
 * content ids and the public constants are read from it by index.
 */
package compose.components

import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import unnamed.LINK_HOVER_COLOR

class LinkTag(override val id: String,
              override val content: String) : Tag {

    override val name get() = TagName.Link

    @Composable
    override fun annotate(builder: AnnotatedString.Builder, hovered: Boolean) {
        // content is "target|label"; without a label the target is shown
        val (annotation, text) = content.split('|').let {
            // Only the first two pieces count, so "a|b|c" gives annotation "a" and text "b", and
            // "a" gives "a" for both.
            it[0] to (if (it.size > 1) it[1] else it[0])
        }
        // The annotation is pushed before the style, so its range covers the label, the space and
        // the inline content, and the last pop closes it.
        builder.pushStringAnnotation(strings[3], annotation)
        builder.pushStyle(SpanStyle(color = if (hovered) LINK_HOVER_COLOR.current() else MaterialTheme.colors.secondary))
        builder.append(text)
        // A non-breaking space keeps a line break from separating the label from the inline
        // content after it.
        builder.append('\u00A0')
        // The hovered and normal states use table entries 4 and 0 as the inline-content id.
        builder.appendInlineContent(if (hovered) strings[4] else strings[0])
        // The first pop closes the colour style and the second closes the annotation, in reverse
        // push order.
        builder.pop()
        builder.pop()
    }

    companion object {

        /**
         * Entries are stored in decode order across both segments, so every index below depends on
         * the chunk order and chunk count of each segment.
         */
        private val strings: Array<String> = mutableListOf<String>().also {
            decodeSegment("", 13, 126, it)
            decodeSegment("", 21, 57, it)
        }.toTypedArray()

        @JvmField
        val LINK_URL_ANNOTATION_TAG: String = strings[6]

        @JvmField
        val EXTERNAL_LINK_CONTENT_ID: String = strings[9]

        @JvmField
        val EXTERNAL_LINK_HOVERED_CONTENT_ID: String = strings[8]

        // Each chunk after the first is preceded by one char holding its length
        private fun decodeSegment(data: String, firstLength: Int, key: Int, into: MutableList<String>) {
            // Empty data appends ten entries instead of decoding, so the segment still takes ten
            // slots.
            if (data.isEmpty()) return repeat(10) { into += "" }
            var position = 0
            var length = firstLength
            while (true) {
                into += decode(key, data.substring(position, position + length))
                position += length
                if (position >= data.length) return
                // The char's code is the next chunk's length, for example code 5 means the next
                // five chars.
                length = data[position].code
                position++
            }
        }

        private fun decode(key: Int, chunk: String): String {
            val chars = chunk.toCharArray()
            if (chars.size < 2) {
                // A one-char chunk is xored with 4 here and then xored again by the loop below.
                chars[0] = (chars[0].code xor 4).toChar()
            }
            for (index in chars.indices) {
                // The salt repeats every seven chars, so index 8 uses the same salt as index 1.
                val salt = when (index % 7) {
                    0 -> 42
                    1 -> 90
                    2 -> 124
                    3 -> 55
                    4 -> 8
                    5 -> 23
                    else -> 4
                }
                chars[index] = (chars[index].code xor (key xor salt)).toChar()
            }
            // Interning makes equal decoded strings share one instance.
            return String(chars).intern()
        }

    }

}
