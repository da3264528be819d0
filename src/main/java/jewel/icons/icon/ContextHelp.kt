/*
 * Builds a 24 by 24 dp vector icon, exposed as an extension property on Icon, and caches it in a
 * file-level variable so the path data is assembled only on the first read. The icon's name comes
 * from a two-slot string table. That table is filled once, when the file is initialized, by
 * walking a length-prefixed string and passing each chunk through toMaskedChars and then decode.
 * The drawing is two filled paths with even-odd fill: a ring made of two concentric circles, and a
 * question mark with a dot.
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

/**
 * Set once by the getter below and returned on every later read.
 */
private var _contextHelp: ImageVector? = null

// Encoded string table: each chunk's length is stored in the char that precedes it
private val strings: Array<String> = run {
    // Both slots start as empty strings, so strings[0] can always be read even when the loop below
    // fills nothing.
    val res = Array(2) { "" }
    var str = ""
    if (str.isEmpty()) return@run res
    val chars = str.toCharArray()
    val len = chars.size
    // Holds the length of the first chunk; each later length is read from the character right
    // after the previous chunk.
    var last = 11
    var from = -1
    var resIndex = 0
    while(true) {
        // The pre-increment skips the length character; for the first chunk it moves from -1 to 0.
        // With a first length of 11, the chunk spans indices 0 to 10, index 11 holds the next
        // length, and the next chunk starts at 12.
        from++
        res[resIndex++] = str.substring(from, from + last).toMaskedChars().decode(21)
        from += last
        // Stops once a chunk ends exactly at the string's end; the input must hold at most two
        // chunks to fit the two slots of res.
        if (from >= len) {
            break
        }
        last = str[from].code
    }
    res
}

public val Icon.ContextHelp: ImageVector
    get() {
        if (_contextHelp != null) {
            return _contextHelp!!
        }
        // The name is taken from slot 0 of the table.
        _contextHelp = ImageVector.Builder(
                name = strings[0],
                defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
                viewportWidth = 24.0f, viewportHeight = 24.0f
            ).apply {
                // Outer circle of radius 10 around (12,12) drawn as four cubic quarter arcs, then
                // an inner circle of radius about 8.57; EvenOdd fill leaves their overlap empty,
                // producing a ring.
                path(
                    fill = SolidColor(Color(0xFF19191C)), fillAlpha = 1.0f,
                    stroke = null, strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f, strokeLineCap = StrokeCap.Butt, strokeLineJoin =
                    StrokeJoin.Miter, strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.EvenOdd
                ) {
                    moveTo(22.0f, 12.0f)
                    curveTo(22.0f, 17.5228f, 17.5228f, 22.0f, 12.0f, 22.0f)
                    curveTo(6.4771f, 22.0f, 2.0f, 17.5228f, 2.0f, 12.0f)
                    curveTo(2.0f, 6.4771f, 6.4771f, 2.0f, 12.0f, 2.0f)
                    curveTo(17.5228f, 2.0f, 22.0f, 6.4771f, 22.0f, 12.0f)
                    close()
                    moveTo(20.5719f, 12.0f)
                    curveTo(20.5719f, 16.7339f, 16.7343f, 20.5714f, 12.0005f, 20.5714f)
                    curveTo(7.2666f, 20.5714f, 3.429f, 16.7339f, 3.429f, 12.0f)
                    curveTo(3.429f, 7.2661f, 7.2666f, 3.4286f, 12.0005f, 3.4286f)
                    curveTo(16.7343f, 3.4286f, 20.5719f, 7.2661f, 20.5719f, 12.0f)
                    close()
                }
                // The first subpath is the square dot, about 1.9 units per side; the second
                // outlines the hook and stem of the question mark.
                path(
                    fill = SolidColor(Color(0xFF19191C)), fillAlpha = 1.0f,
                    stroke = null, strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f, strokeLineCap = StrokeCap.Butt, strokeLineJoin =
                    StrokeJoin.Miter, strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.EvenOdd
                ) {
                    moveTo(11.286f, 17.7143f)
                    horizontalLineTo(13.1908f)
                    verticalLineTo(15.8095f)
                    horizontalLineTo(11.286f)
                    verticalLineTo(17.7143f)
                    close()
                    moveTo(12.2382f, 6.2857f)
                    curveTo(10.1335f, 6.2857f, 8.4287f, 7.9905f, 8.4287f, 10.0952f)
                    horizontalLineTo(10.3335f)
                    curveTo(10.3335f, 9.0476f, 11.1906f, 8.1905f, 12.2382f, 8.1905f)
                    curveTo(13.2859f, 8.1905f, 14.143f, 9.0476f, 14.143f, 10.0952f)
                    curveTo(14.143f, 12.0f, 11.2859f, 11.7619f, 11.2859f, 14.8571f)
                    horizontalLineTo(13.1906f)
                    curveTo(13.1906f, 12.7143f, 16.0478f, 12.4762f, 16.0478f, 10.0952f)
                    curveTo(16.0478f, 7.9905f, 14.343f, 6.2857f, 12.2382f, 6.2857f)
                    close()
                }
            }.build()
        return _contextHelp!!
    }

// A one-char chunk gets an extra mask before decoding
private fun String.toMaskedChars(): CharArray {
    val chars = toCharArray()
    // Only a chunk shorter than two characters gets the extra XOR with 0x2c; an empty chunk would
    // throw on chars[0].
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x2c).toChar()
    }
    return chars
}

/**
 * XORs each character in place with key xor a mask picked by position modulo 7, so the masks
 * repeat every seven characters. For index 8, i % 7 is 1, giving mask 66 and a combined value of
 * 21 xor 66 = 87. Running it twice with the same key restores the input, and the result is
 * interned.
 */
private fun CharArray.decode(key: Int): String {
    for (i in indices) {
        val mkey = when (i % 7) {
            0 -> 92
            1 -> 66
            2 -> 48
            3 -> 21
            4 -> 104
            5 -> 80
            else -> 44
        }
        this[i] = (this[i].code xor (key xor mkey)).toChar()
    }
    return String(this).intern()
}
