/*
 * Lazily builds a 24×24 checkmark vector on first access and keeps it in the private checkmark
 * field for every later read. Its name is taken from slot 0 of a string table that is decoded at
 * file load. That decoding passes each chunk through toChars, then unmask with seed 127.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import jewel.icons.Icon

/** Checkmark Icon */
public val Icon.Checkmark: ImageVector
    get() {
        // On repeat calls this returns the cached vector, so the builder runs only while checkmark
        // is still null.
        if (checkmark != null) return checkmark!!
        checkmark = ImageVector.Builder(
            name = strings[0]!!,
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).apply {
                path(
                    fill = SolidColor(Color(0xFF19191C)),
                    fillAlpha = 1f,
                    stroke = null,
                    strokeAlpha = 1f,
                    strokeLineWidth = 0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4f,
                    pathFillType = PathFillType.EvenOdd,
                ) {
                    // Traces a tick outline. It starts at the bottom vertex, goes up-left to
                    // (2.293, 14.291), steps across to (3.707, 12.877), drops back to the inner
                    // vertex (8.416, 17.586), then climbs to the top-right end. Each arm is about
                    // 2 units thick, since each offset is 1.414 along both axes.
                    moveTo(8.416f, 20.414f)
                    lineTo(2.293f, 14.291f)
                    lineTo(3.707f, 12.877f)
                    lineTo(8.416f, 17.586f)
                    lineTo(21.209f, 4.793f)
                    lineTo(22.623f, 6.207f)
                    lineTo(8.416f, 20.414f)
                    close()
                }
            }
            .build()
        return checkmark!!
    }

private var checkmark: ImageVector? = null

/** String table, decoded once from its packed form when the file is loaded. */
private val strings: Array<String?> = run {
    val table = arrayOfNulls<String>(2)
    var index = 0
    val packed = ""
    // If packed is empty, this early return still fills both slots, keeping the !! read above from
    // failing.
    if (packed.isEmpty()) return@run Array<String?>(2) { "" }
    val length = packed.length
    // The tab char has code 9, so the first chunk is nine chars long. Each later length is read
    // from the char right after the previous chunk.
    var chunkLength = '\t'
    var offset = -1
    while (true) {
        offset++
        table[index++] = unmask(127, toChars(packed.substring(offset, offset + chunkLength.code)))
        offset += chunkLength.code
        if (offset >= length) break
        chunkLength = packed[offset]
    }
    table
}

private fun toChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        // A one-char chunk is XORed with 0x3a here, in addition to the unmask step.
        chars[0] = (chars[0].code xor 0x3a).toChar()
    }
    return chars
}

private fun unmask(seed: Int, chars: CharArray): String {
    for (i in chars.indices) {
        // For example, i = 7 gives 7 % 7 = 0, which picks 109, and 127 xor 109 = 18 is the mask
        // for that char.
        val key = when (i % 7) {
            0 -> 109
            1 -> 48
            2 -> 32
            3 -> 33
            4 -> 24
            5 -> 33
            else -> 58
        }
        chars[i] = (chars[i].code xor (seed xor key)).toChar()
    }
    // intern returns the pooled String instance for equal text.
    return String(chars).intern()
}
