/*
 * Supplies a 24×24 dp documentation icon as an extension property on Icon: an outline with two
 * page-shaped openings, built as an ImageVector on first read and cached. Its name comes from
 * names, which decodeNames fills at load by splitting a packed string and restoring each chunk
 * with prepareChars and unmask.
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

// Strings used in this file are stored masked and restored when it is loaded.
private val names: Array<String> = decodeNames()

/**
 * Null until the getter first runs; from then on it holds the vector returned on every read.
 */
private var _documentation: ImageVector? = null

val Icon.Documentation: ImageVector
    get() {
        if (_documentation != null) {
            return _documentation!!
        }
        _documentation = ImageVector.Builder(
            name = names[1],
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24.0f,
            viewportHeight = 24.0f
        ).apply {
            // NonZero fill matters here: the two inner subpaths run opposite to the outer one, so
            // their winding cancels and they are left unfilled.
            path(
                fill = SolidColor(Color(0xFF19191C)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.NonZero
            ) {
                // Outer boundary, traced left along the top, down the left side, right along the
                // bottom and up the right side, ending with a diagonal cut at the top-right
                // corner.
                moveTo(17.625f, 3.0001f)
                lineTo(10.0f, 2.9971f)
                verticalLineTo(7.9971f)
                lineTo(3.0f, 8.0001f)
                verticalLineTo(19.9571f)
                curveTo(3.0f, 21.0855f, 4.029f, 22.0001f, 5.2984f, 22.0001f)
                horizontalLineTo(12.0079f)
                curveTo(13.2462f, 22.0001f, 14.0f, 21.1008f, 14.0f, 20.0001f)
                verticalLineTo(17.0001f)
                horizontalLineTo(18.7466f)
                curveTo(19.9911f, 17.0001f, 21.0f, 16.1034f, 21.0f, 14.9971f)
                verticalLineTo(6.0001f)
                lineTo(17.625f, 3.0001f)
                close()
                // First opening, x 5 to 12 and y 10 to 20, traced the other way round so it cuts a
                // hole in the lower-left page.
                moveTo(12.0f, 20.0001f)
                lineTo(5.0f, 19.9571f)
                verticalLineTo(9.9971f)
                horizontalLineTo(10.0f)
                verticalLineTo(14.9971f)
                curveTo(10.0f, 16.1016f, 10.7574f, 17.0001f, 12.0f, 17.0001f)
                verticalLineTo(20.0001f)
                close()
                // Second opening, x 12 to 19 and y 5 to 15 with a stepped top-right corner, also
                // reversed; it meets the first only along x = 12.
                moveTo(15.375f, 5.0001f)
                verticalLineTo(8.0001f)
                horizontalLineTo(19.0f)
                verticalLineTo(15.0001f)
                horizontalLineTo(12.0f)
                verticalLineTo(5.0001f)
                horizontalLineTo(15.375f)
                close()
            }
        }.build()
        return _documentation!!
    }

private fun decodeNames(): Array<String> {
    val result = Array(2) { "" }
    var index = 0
    val packed = ""
    if (packed.isEmpty()) return result
    val length = "".length
    // Chunk length starts at 6. After each chunk, the next char gives the following length and is
    // skipped by pos++.
    var chunk: Int = '\u0006'.code
    var pos = -1
    while (true) {
        pos++
        result[index++] = unmask(70, prepareChars(packed.substring(pos, pos + chunk)))
        pos += chunk
        if (pos >= length) {
            break
        }
        chunk = packed[pos].code
    }
    return result
}

private fun prepareChars(text: String): CharArray {
    val chars = text.toCharArray()
    // Single-char chunks get an extra XOR with 0x3a before unmask.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x3a).toChar()
    }
    return chars
}

private fun unmask(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 57
            1 -> 22
            2 -> 94
            3 -> 96
            4 -> 50
            5 -> 71
            else -> 58
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
