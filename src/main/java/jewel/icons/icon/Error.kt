/*
 * Builds a circular error icon lazily and caches it, in the same way as Drag.kt. It uses the same
 * kind of private string-table helpers, with its own key and mask values, and entry 1 of the table
 * as its name. The shape is a filled circle with a cross cut out of it.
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
 * Null until the first read of Error; the getter then stores the built vector here and returns it.
 */
private var _error: ImageVector? = null

public val Icon.Error: ImageVector
    get() {
        if (_error != null) {
            return _error!!
        }
        _error = ImageVector.Builder(
            name = strings[1],
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).apply {
            // EvenOdd fill turns the second subpath, the cross, into a hole, because points inside
            // both outlines are covered twice.
            path(
                fill = SolidColor(Color(0xFF19191C)),
                stroke = null,
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.EvenOdd
            ) {
                // Circle of radius 9 centred at (12, 12), with control offsets of 9 × 0.5523 ≈
                // 4.9706.
                moveTo(12.0f, 21.0f)
                curveTo(16.9706f, 21.0f, 21.0f, 16.9706f, 21.0f, 12.0f)
                curveTo(21.0f, 7.0294f, 16.9706f, 3.0f, 12.0f, 3.0f)
                curveTo(7.0294f, 3.0f, 3.0f, 7.0294f, 3.0f, 12.0f)
                curveTo(3.0f, 16.9706f, 7.0294f, 21.0f, 12.0f, 21.0f)
                close()
                // Outline of an X whose diagonal arms are 2 units wide, e.g. from (15.351, 7.235)
                // to (16.765, 8.649), and which meet at the centre.
                moveTo(15.351f, 7.235f)
                lineTo(16.765f, 8.649f)
                lineTo(13.414f, 12.0f)
                lineTo(16.703f, 15.288f)
                lineTo(15.288f, 16.703f)
                lineTo(12.0f, 13.414f)
                lineTo(8.743f, 16.671f)
                lineTo(7.329f, 15.257f)
                lineTo(10.586f, 12.0f)
                lineTo(7.221f, 8.635f)
                lineTo(8.635f, 7.222f)
                lineTo(12.0f, 10.585f)
                lineTo(15.351f, 7.235f)
                close()
            }
        }.build()
        return _error!!
    }

private val strings: Array<String> = decodeStrings()

// Unpacks the masked string table; every entry after the first is preceded by its length.
private fun decodeStrings(): Array<String> {
    val result = arrayOfNulls<String>(2)
    var count = 0
    val packed = ""
    // An empty packed string returns a two-entry table at once and skips the loop.
    if (packed.isEmpty()) return Array(2) { "" }
    val length = "".length
    var segmentLength = 6
    var index = -1
    // The same length-prefixed walk as in Drag.kt, starting with a 6-char first segment and
    // unmasking with key 106.
    while (true) {
        index++
        result[count++] = unmask(106, toMaskedChars(packed.substring(index, index + segmentLength)))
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
 * Only a one-character segment gets this extra XOR with a fixed constant.
 */
private fun toMaskedChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x7e).toChar()
    }
    return chars
}

/**
 * The same position-cycled XOR as in Drag.kt, using this file's seven mask values; results are
 * interned.
 */
private fun unmask(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 103
            1 -> 115
            2 -> 66
            3 -> 20
            4 -> 122
            5 -> 99
            else -> 126
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
