/*
 * Supplies a 24×24 dp folder outline as an extension property on Icon, building the ImageVector on
 * first read and reusing it afterwards. Its name is read from names, which decodeNames fills once
 * at load by cutting a packed string into chunks and restoring each through prepareChars and
 * unmask.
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
 * Cache for the built vector; null only before the first read of Directory.
 */
private var _directory: ImageVector? = null

val Icon.Directory: ImageVector
    get() {
        if (_directory != null) {
            return _directory!!
        }
        _directory = ImageVector.Builder(
            name = names[1],
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24.0f,
            viewportHeight = 24.0f
        ).apply {
            path(
                fill = SolidColor(Color(0xFF19191C)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.EvenOdd
            ) {
                // Folder outline: left along the top to x=4, down, round both bottom corners, up
                // to y=9, left to x=12, then diagonally back to the start to slant the tab.
                moveTo(10.5f, 6.0f)
                horizontalLineTo(4.0f)
                verticalLineTo(17.0f)
                // Control offsets of 1.1046 (2 × 0.5523) approximate a radius-2 quarter circle
                // with one cubic, here from (4, 17) to (6, 19).
                curveTo(4.0f, 18.1046f, 4.8954f, 19.0f, 6.0f, 19.0f)
                horizontalLineTo(18.0f)
                curveTo(19.1046f, 19.0f, 20.0f, 18.1046f, 20.0f, 17.0f)
                verticalLineTo(9.0f)
                horizontalLineTo(12.0f)
                lineTo(10.5f, 6.0f)
                close()
            }
        }.build()
        return _directory!!
    }

private fun decodeNames(): Array<String> {
    val result = Array(2) { "" }
    var index = 0
    val packed = ""
    if (packed.isEmpty()) return result
    val length = "".length
    // The first chunk is 6 chars long. Each later chunk's length is the char just before it, which
    // pos++ then skips, so records run length, text, length, text.
    var chunk: Int = '\u0006'.code
    var pos = -1
    while (true) {
        pos++
        result[index++] = unmask(81, prepareChars(packed.substring(pos, pos + chunk)))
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
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x34).toChar()
    }
    return chars
}

private fun unmask(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 30
            1 -> 11
            2 -> 8
            3 -> 110
            4 -> 20
            5 -> 37
            else -> 52
        }
        // Each char is XORed with key xor a position mask; at index 0 that is 81 xor 30 = 79.
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
