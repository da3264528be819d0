/*
 * Supplies a 24×24 dp download icon, a downward triangle above a flat bar, as an extension
 * property on Icon. It builds its ImageVector on first read and then returns the cached one. Its
 * name comes from names, filled once at load by decodeNames through prepareChars and unmask.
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
 * Null only before the first read; the getter fills it once.
 */
private var _download: ImageVector? = null

val Icon.Download: ImageVector
    get() {
        if (_download != null) {
            return _download!!
        }
        _download = ImageVector.Builder(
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
                // Triangle with apex at (11.97, 14) and base along y = 5 from x 3.97 to 19.97,
                // pointing down.
                moveTo(11.9727f, 14.0f)
                lineTo(3.9727f, 5.0f)
                horizontalLineTo(19.9727f)
                lineTo(11.9727f, 14.0f)
                close()
                // Bar from y 17 to 19 spanning x 4 to 20; being disjoint from the triangle, both
                // fill under EvenOdd.
                moveTo(19.9727f, 19.0f)
                horizontalLineTo(3.9997f)
                verticalLineTo(17.0f)
                horizontalLineTo(19.9997f)
                lineTo(19.9727f, 19.0f)
                close()
            }
        }.build()
        return _download!!
    }

private fun decodeNames(): Array<String> {
    val result = Array(2) { "" }
    var index = 0
    val packed = ""
    if (packed.isEmpty()) return result
    val length = "".length
    var chunk: Int = '\u0006'.code
    var pos = -1
    while (true) {
        pos++
        result[index++] = unmask(123, prepareChars(packed.substring(pos, pos + chunk)))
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
    // Only chunks of fewer than two chars get the extra XOR with 0x5b.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x5b).toChar()
    }
    return chars
}

private fun unmask(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 9
            1 -> 24
            2 -> 10
            3 -> 41
            4 -> 4
            5 -> 35
            else -> 91
        }
        // Key and mask combine first: at index 0, 123 xor 9 = 114.
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
