/*
 * Builds a 24×24 vector icon on first access and caches it in the file-private blog field, so
 * later reads return the same ImageVector instance. The image's name comes from a two-slot string
 * table that is filled once when the file is loaded. Filling that table runs each packed chunk
 * through toChars and then unmask. The image itself is three solid paths: two curved bands that
 * sweep from the left edge to the bottom edge, and a small dot in the bottom-left corner.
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

/** Blog Icon */
public val Icon.Blog: ImageVector
    get() {
        // Only the first call runs the builder below. After that the cached vector is returned, so
        // the path data runs at most once while blog stays set.
        if (blog != null) return blog!!
        // The default size of 24dp matches the 24-unit viewport, so one path unit draws as one dp
        // at the default size.
        blog = ImageVector.Builder(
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
                    pathFillType = PathFillType.NonZero,
                ) {
                    // Outer band: it starts on the left edge at y 4 to 6.2 and ends on the bottom
                    // at x 18.3 to 20.5, giving a constant thickness of 2.2 units between the two
                    // curves.
                    moveTo(4.1f, 4f)
                    verticalLineTo(6.2f)
                    curveTo(11.6f, 6.8f, 17.5f, 12.7f, 18.3f, 20.1f)
                    horizontalLineTo(20.5f)
                    curveTo(19.7f, 11.5f, 12.8f, 4.6f, 4.1f, 4f)
                    close()
                }
                path(
                    fill = SolidColor(Color(0xFF19191C)),
                    fillAlpha = 1f,
                    stroke = null,
                    strokeAlpha = 1f,
                    strokeLineWidth = 0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4f,
                    pathFillType = PathFillType.NonZero,
                ) {
                    // Inner band of the same form, set closer to the corner: from y 10 to 12.2 on
                    // the left to x 12.3 to 14.5 at the bottom.
                    moveTo(4.1f, 10f)
                    verticalLineTo(12.2f)
                    curveTo(8.3f, 12.7f, 11.6f, 16f, 12.3f, 20.1f)
                    horizontalLineTo(14.5f)
                    curveTo(13.8f, 14.8f, 9.5f, 10.5f, 4.1f, 10f)
                    close()
                }
                path(
                    fill = SolidColor(Color(0xFF19191C)),
                    fillAlpha = 1f,
                    stroke = null,
                    strokeAlpha = 1f,
                    strokeLineWidth = 0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4f,
                    pathFillType = PathFillType.NonZero,
                ) {
                    // Four cubic curves approximate a circle centred at (5.7, 18.7) with radius
                    // 2.2.
                    moveTo(3.5f, 18.7f)
                    curveTo(3.5f, 17.5f, 4.5f, 16.5f, 5.7f, 16.5f)
                    curveTo(6.9f, 16.5f, 7.9f, 17.5f, 7.9f, 18.7f)
                    curveTo(7.9f, 19.9f, 6.9f, 20.9f, 5.7f, 20.9f)
                    curveTo(4.5f, 20.9f, 3.5f, 19.9f, 3.5f, 18.7f)
                    close()
                }
            }
            .build()
        return blog!!
    }

private var blog: ImageVector? = null

/** String table, decoded once from its packed form when the file is loaded. */
private val strings: Array<String?> = run {
    val table = arrayOfNulls<String>(2)
    var index = 0
    val packed = ""
    // When nothing is packed, the loop is skipped and both slots are filled anyway, so the
    // strings[..]!! reads in the getter never meet null.
    if (packed.isEmpty()) return@run Array<String?>(2) { "" }
    val length = packed.length
    var chunkLength = '\u0006'
    var offset = -1
    while (true) {
        // Because offset starts at -1, the first chunk begins at 0 and is six chars long, from
        // chunkLength. Offset then becomes 6; if text remains, packed[6] gives the next length,
        // and the next chunk starts at 7.
        offset++
        table[index++] = unmask(45, toChars(packed.substring(offset, offset + chunkLength.code)))
        offset += chunkLength.code
        if (offset >= length) break
        chunkLength = packed[offset]
    }
    table
}

private fun toChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        // Only a one-char chunk gets this extra XOR with 0x24 before unmasking.
        chars[0] = (chars[0].code xor 0x24).toChar()
    }
    return chars
}

private fun unmask(seed: Int, chars: CharArray): String {
    for (i in chars.indices) {
        // The key repeats every seven chars. For example, at i = 8, 8 % 7 = 1 picks 9, and 45 xor
        // 9 = 36 is what gets XORed into that char.
        val key = when (i % 7) {
            0 -> 61
            1 -> 9
            2 -> 92
            3 -> 12
            4 -> 22
            5 -> 80
            else -> 36
        }
        chars[i] = (chars[i].code xor (seed xor key)).toChar()
    }
    return String(chars).intern()
}
