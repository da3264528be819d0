/*
 * Builds a six-dot icon lazily as an extension on the Icon receiver. It caches the result in a
 * private variable, so later reads return the same instance. The vector takes its name from this
 * file's private string table, which decodeStrings fills once through toMaskedChars and unmask
 * when the file's top-level state is initialised. The dots lie on a 24 by 24 viewport.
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
 * Null until the first read of Drag; the getter then stores the built vector here and returns it.
 */
private var _drag: ImageVector? = null

public val Icon.Drag: ImageVector
    get() {
        if (_drag != null) {
            return _drag!!
        }
        // Entry 0 of the string table names the vector.
        _drag = ImageVector.Builder(
            name = strings[0],
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).apply {
            // Each path is one dot of radius 2, made of four cubic curves whose control points lie
            // 1.1046 (2 × 0.5523, the usual quarter-circle factor) from the ends. This one is
            // centred at (8.5, 5) and starts from (8.5, 7).
            path(
                fill = SolidColor(Color(0xFF19191C)),
                stroke = null,
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.NonZero
            ) {
                moveTo(8.5f, 7.0f)
                curveTo(9.6046f, 7.0f, 10.5f, 6.1046f, 10.5f, 5.0f)
                curveTo(10.5f, 3.8954f, 9.6046f, 3.0f, 8.5f, 3.0f)
                curveTo(7.3954f, 3.0f, 6.5f, 3.8954f, 6.5f, 5.0f)
                curveTo(6.5f, 6.1046f, 7.3954f, 7.0f, 8.5f, 7.0f)
                close()
            }
            // The left column continues at y = 12 and then at y = 19, 7 units apart.
            path(
                fill = SolidColor(Color(0xFF19191C)),
                stroke = null,
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.NonZero
            ) {
                moveTo(8.5f, 14.0f)
                curveTo(9.6046f, 14.0f, 10.5f, 13.1046f, 10.5f, 12.0f)
                curveTo(10.5f, 10.8954f, 9.6046f, 10.0f, 8.5f, 10.0f)
                curveTo(7.3954f, 10.0f, 6.5f, 10.8954f, 6.5f, 12.0f)
                curveTo(6.5f, 13.1046f, 7.3954f, 14.0f, 8.5f, 14.0f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFF19191C)),
                stroke = null,
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.NonZero
            ) {
                moveTo(8.5f, 21.0f)
                curveTo(9.6046f, 21.0f, 10.5f, 20.1046f, 10.5f, 19.0f)
                curveTo(10.5f, 17.8954f, 9.6046f, 17.0f, 8.5f, 17.0f)
                curveTo(7.3954f, 17.0f, 6.5f, 17.8954f, 6.5f, 19.0f)
                curveTo(6.5f, 20.1046f, 7.3954f, 21.0f, 8.5f, 21.0f)
                close()
            }
            // The right column repeats the same three centres at x = 15.5, 7 units right of the
            // left column.
            path(
                fill = SolidColor(Color(0xFF19191C)),
                stroke = null,
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.NonZero
            ) {
                moveTo(15.5f, 7.0f)
                curveTo(16.6046f, 7.0f, 17.5f, 6.1046f, 17.5f, 5.0f)
                curveTo(17.5f, 3.8954f, 16.6046f, 3.0f, 15.5f, 3.0f)
                curveTo(14.3954f, 3.0f, 13.5f, 3.8954f, 13.5f, 5.0f)
                curveTo(13.5f, 6.1046f, 14.3954f, 7.0f, 15.5f, 7.0f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFF19191C)),
                stroke = null,
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.NonZero
            ) {
                moveTo(15.5f, 14.0f)
                curveTo(16.6046f, 14.0f, 17.5f, 13.1046f, 17.5f, 12.0f)
                curveTo(17.5f, 10.8954f, 16.6046f, 10.0f, 15.5f, 10.0f)
                curveTo(14.3954f, 10.0f, 13.5f, 10.8954f, 13.5f, 12.0f)
                curveTo(13.5f, 13.1046f, 14.3954f, 14.0f, 15.5f, 14.0f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFF19191C)),
                stroke = null,
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.NonZero
            ) {
                moveTo(15.5f, 21.0f)
                curveTo(16.6046f, 21.0f, 17.5f, 20.1046f, 17.5f, 19.0f)
                curveTo(17.5f, 17.8954f, 16.6046f, 17.0f, 15.5f, 17.0f)
                curveTo(14.3954f, 17.0f, 13.5f, 17.8954f, 13.5f, 19.0f)
                curveTo(13.5f, 20.1046f, 14.3954f, 21.0f, 15.5f, 21.0f)
                close()
            }
        }.build()
        return _drag!!
    }

/**
 * Filled once during the file's top-level initialisation, before either getter can read it.
 */
private val strings: Array<String> = decodeStrings()

// Unpacks the masked string table; every entry after the first is preceded by its length.
private fun decodeStrings(): Array<String> {
    val result = arrayOfNulls<String>(2)
    var count = 0
    val packed = ""
    // An empty packed string returns a two-entry table at once and skips the loop.
    if (packed.isEmpty()) return Array(2) { "" }
    val length = "".length
    var segmentLength = 4
    var index = -1
    // Index starts at -1, so the first pass reads segmentLength chars from 0. Each later pass
    // steps over a one-char prefix whose char code gives the next length. With the first length 4,
    // chars 0 to 3 form entry 0, char 4 holds the next length, and reading resumes at 5.
    while (true) {
        index++
        result[count++] = unmask(94, toMaskedChars(packed.substring(index, index + segmentLength)))
        index += segmentLength
        if (index >= length) {
            break
        }
        segmentLength = packed[index].code
    }
    @Suppress("UNCHECKED_CAST")
    return result as Array<String>
}

/**
 * Only a one-character segment gets this extra XOR with a fixed constant; longer segments pass
 * through unchanged.
 */
private fun toMaskedChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x36).toChar()
    }
    return chars
}

/**
 * XORs each char with key combined with a position mask that repeats every 7 chars, so char 0 and
 * char 7 use the same value. The result is interned, so equal names share one String.
 */
private fun unmask(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 83
            1 -> 79
            2 -> 91
            3 -> 87
            4 -> 97
            5 -> 22
            else -> 54
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
