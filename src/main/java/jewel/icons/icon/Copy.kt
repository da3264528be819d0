/*
 * Builds and caches the Copy vector icon on Icon: a file-level variable filled on first read, a
 * name taken from a two-slot string table decoded when the file is initialized, and two paths with
 * NonZero fill. The first path is a 10 by 10 square from (9,5) to (19,15). The second is an
 * L-shaped band 2 units wide that runs below and to the left of that square.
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

private var _copy: ImageVector? = null

// Encoded string table: each chunk's length is stored in the char that precedes it
private val strings: Array<String> = run {
    // Two slots, defaulting to empty strings, so strings[0] can always be read.
    val res = Array(2) { "" }
    var str = ""
    if (str.isEmpty()) return@run res
    val chars = str.toCharArray()
    val len = chars.size
    // The first chunk has length 4, so it occupies indices 0 to 3, index 4 holds the next length,
    // and the next chunk starts at 5.
    var last = 4
    var from = -1
    var resIndex = 0
    while(true) {
        // Each chunk is decoded with key 112, combined with this file's own mask table in decode.
        from++
        res[resIndex++] = str.substring(from, from + last).toMaskedChars().decode(112)
        from += last
        if (from >= len) {
            break
        }
        last = str[from].code
    }
    res
}

public val Icon.Copy: ImageVector
    get() {
        // A cache hit returns the stored vector without rebuilding it.
        if (_copy != null) {
            return _copy!!
        }
        // The name comes from slot 0 of the table.
        _copy = ImageVector.Builder(
                name = strings[0],
                defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
                viewportWidth = 24.0f, viewportHeight = 24.0f
            ).apply {
                path(
                    fill = SolidColor(Color(0xFF19191C)), fillAlpha = 1.0f,
                    stroke = null, strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f, strokeLineCap = StrokeCap.Butt, strokeLineJoin =
                    StrokeJoin.Miter, strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.NonZero
                ) {
                    moveTo(19.0f, 5.0f)
                    horizontalLineTo(9.0f)
                    verticalLineTo(15.0f)
                    horizontalLineTo(19.0f)
                    verticalLineTo(5.0f)
                    close()
                }
                path(
                    fill = SolidColor(Color(0xFF19191C)), fillAlpha = 1.0f,
                    stroke = null, strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f, strokeLineCap = StrokeCap.Butt, strokeLineJoin =
                    StrokeJoin.Miter, strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.NonZero
                ) {
                    moveTo(5.0f, 9.0f)
                    horizontalLineTo(7.0f)
                    verticalLineTo(17.0f)
                    horizontalLineTo(15.0f)
                    verticalLineTo(19.0f)
                    horizontalLineTo(5.0f)
                    verticalLineTo(9.0f)
                    close()
                }
            }.build()
        return _copy!!
    }

// A one-char chunk gets an extra mask before decoding
private fun String.toMaskedChars(): CharArray {
    val chars = toCharArray()
    // A single-character chunk is first XORed with 0x6b.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x6b).toChar()
    }
    return chars
}

/**
 * Uses the same position-modulo-7 scheme as the other icons, with this file's masks. For index 7
 * the pattern wraps to mask 57, and with key 112 the character is XORed with 73.
 */
private fun CharArray.decode(key: Int): String {
    for (i in indices) {
        val mkey = when (i % 7) {
            0 -> 57
            1 -> 15
            2 -> 126
            3 -> 24
            4 -> 28
            5 -> 81
            else -> 107
        }
        this[i] = (this[i].code xor (key xor mkey)).toChar()
    }
    return String(this).intern()
}
