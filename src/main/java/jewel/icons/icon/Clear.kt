/*
 * Creates a 24×24 "X" icon the first time it is read and caches it in the private clear field. The
 * vector's name comes from slot 1 of a string table built at file load. Building that table splits
 * a packed string into length-prefixed chunks and decodes each one through toChars and unmask with
 * seed 67.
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

/** Clear Icon */
public val Icon.Clear: ImageVector
    get() {
        // Later reads return the stored vector, so the path below is built once as long as clear
        // is not reset.
        if (clear != null) return clear!!
        clear = ImageVector.Builder(
            name = strings[1]!!,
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
                    // Twelve straight segments outline an X. The four inner corners sit 1.414
                    // units from the centre (12, 12), and each arm's tip is cut square between
                    // points such as (18.293, 4.293) and (19.707, 5.707), so every arm is about 2
                    // units thick.
                    moveTo(19.707f, 5.707f)
                    lineTo(18.293f, 4.293f)
                    lineTo(12f, 10.586f)
                    lineTo(5.707f, 4.293f)
                    lineTo(4.293f, 5.707f)
                    lineTo(10.586f, 12f)
                    lineTo(4.293f, 18.293f)
                    lineTo(5.707f, 19.707f)
                    lineTo(12f, 13.414f)
                    lineTo(18.293f, 19.707f)
                    lineTo(19.707f, 18.293f)
                    lineTo(13.414f, 12f)
                    lineTo(19.707f, 5.707f)
                    close()
                }
            }
            .build()
        return clear!!
    }

private var clear: ImageVector? = null

/** String table, decoded once from its packed form when the file is loaded. */
private val strings: Array<String?> = run {
    val table = arrayOfNulls<String>(2)
    var index = 0
    val packed = ""
    // An empty packed string skips decoding but still fills both slots, so strings[1]!! stays
    // non-null.
    if (packed.isEmpty()) return@run Array<String?>(2) { "" }
    val length = packed.length
    var chunkLength = '\u0006'
    var offset = -1
    while (true) {
        // The first chunk covers chars 0 to 5, from the fixed length 6. Offset then jumps to 6; if
        // chars remain, packed[6] holds the next length, and that chunk starts at 7.
        offset++
        table[index++] = unmask(67, toChars(packed.substring(offset, offset + chunkLength.code)))
        offset += chunkLength.code
        // The loop ends once offset reaches the end, so each chunk's length char must fit inside
        // packed.
        if (offset >= length) break
        chunkLength = packed[offset]
    }
    table
}

private fun toChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        // An extra XOR with 0x6e is applied only to a chunk of a single char.
        chars[0] = (chars[0].code xor 0x6e).toChar()
    }
    return chars
}

private fun unmask(seed: Int, chars: CharArray): String {
    for (i in chars.indices) {
        // The key cycles every seven positions. For example, i = 3 picks 95, and 67 xor 95 = 28 is
        // XORed into that char.
        val key = when (i % 7) {
            0 -> 110
            1 -> 122
            2 -> 97
            3 -> 95
            4 -> 21
            5 -> 20
            else -> 110
        }
        chars[i] = (chars[i].code xor (seed xor key)).toChar()
    }
    return String(chars).intern()
}
