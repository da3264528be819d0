/*
 * Builds and caches the Delete vector icon on Icon in the same way: a file-level variable filled
 * on first read, and a string table decoded when the file is initialized. Unlike the other icons,
 * the name is taken from slot 1 of the table. Two NonZero-filled paths draw a slanted lid with a
 * rounded left end and a tapered body whose bottom corners are rounded by cubic curves.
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

private var _delete: ImageVector? = null

// Encoded string table: each chunk's length is stored in the char that precedes it
private val strings: Array<String> = run {
    // Two slots, defaulting to empty strings, so reading strings[1] does not go out of bounds.
    val res = Array(2) { "" }
    var str = ""
    if (str.isEmpty()) return@run res
    val chars = str.toCharArray()
    val len = chars.size
    // The first chunk has length 6; the second chunk's length is read from index 6 and its text
    // starts at index 7.
    var last = 6
    var from = -1
    var resIndex = 0
    while(true) {
        // Skips the length character; chunks are decoded with key 60.
        from++
        res[resIndex++] = str.substring(from, from + last).toMaskedChars().decode(60)
        from += last
        if (from >= len) {
            break
        }
        last = str[from].code
    }
    res
}

public val Icon.Delete: ImageVector
    get() {
        // A cache hit returns the stored vector.
        if (_delete != null) {
            return _delete!!
        }
        // Reads slot 1, the second chunk in the table.
        _delete = ImageVector.Builder(
                name = strings[1],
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
                    // The lid runs from about (6.3,8.6) up to (17.5,5.4). Its top edge rises
                    // through (15.1,3.1), and two curves round its left end.
                    moveTo(7.2706f, 5.3128f)
                    lineTo(15.1333f, 3.0648f)
                    lineTo(15.1343f, 3.0658f)
                    curveTo(16.0536f, 2.8026f, 17.0039f, 3.3646f, 17.2579f, 4.3218f)
                    lineTo(17.5392f, 5.3798f)
                    lineTo(6.3413f, 8.5797f)
                    lineTo(6.0629f, 7.5297f)
                    curveTo(5.9402f, 7.0689f, 5.9985f, 6.5761f, 6.2251f, 6.1602f)
                    curveTo(6.4517f, 5.7443f, 6.8279f, 5.4394f, 7.2706f, 5.3128f)
                    close()
                }
                path(
                    fill = SolidColor(Color(0xFF19191C)), fillAlpha = 1.0f,
                    stroke = null, strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f, strokeLineCap = StrokeCap.Butt, strokeLineJoin =
                    StrokeJoin.Miter, strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.NonZero
                ) {
                    // The body's top edge lies at y of about 10, from x 6.48 to 18, and its sides
                    // narrow toward y 22. The final lineTo already returns to the start, so close
                    // adds no visible segment.
                    moveTo(6.4795f, 9.9999f)
                    horizontalLineTo(18.0f)
                    lineTo(16.8556f, 20.7667f)
                    curveTo(16.7428f, 21.5005f, 16.1208f, 22.0303f, 15.4079f, 21.9997f)
                    horizontalLineTo(9.0716f)
                    curveTo(8.3588f, 22.0303f, 7.7367f, 21.5005f, 7.6239f, 20.7667f)
                    lineTo(6.4795f, 9.9999f)
                    close()
                }
            }.build()
        return _delete!!
    }

// A one-char chunk gets an extra mask before decoding
private fun String.toMaskedChars(): CharArray {
    val chars = toCharArray()
    // A single-character chunk is first XORed with 0x5d.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x5d).toChar()
    }
    return chars
}

/**
 * Same in-place XOR scheme with this file's masks; at index 2 the mask is 124, and 60 xor 124
 * gives 64 as the value applied.
 */
private fun CharArray.decode(key: Int): String {
    for (i in indices) {
        val mkey = when (i % 7) {
            0 -> 6
            1 -> 23
            2 -> 124
            3 -> 35
            4 -> 14
            5 -> 122
            else -> 93
        }
        this[i] = (this[i].code xor (key xor mkey)).toChar()
    }
    return String(this).intern()
}
