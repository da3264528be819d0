/*
 * Builds the Expand chevron icon once and keeps it in a file-level variable, so every later read
 * of Icon.Expand returns the same ImageVector. On the first read the getter builds a 24 by 24
 * vector with one stroked path. The vector's name comes from a small string table decoded when the
 * file's properties are initialized. That decoding cuts a packed text into length-prefixed
 * segments and XOR-unmasks each one.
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

@Suppress(
    "ObjectPropertyName",
    "ObjectPropertyNaming",
    "UnusedReceiverParameter",
)
/**
 * Null until the first read of Icon.Expand; the getter fills it and never clears it.
 */
private var _expand: ImageVector? = null

public val Icon.Expand: ImageVector
    get() {
        if (_expand != null) {
            return _expand!!
        }
        _expand = ImageVector.Builder(
            name = strings[0],
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).apply {
            // The fill colour has alpha 0, so only the 2-unit stroke is visible; the path is an
            // open line, not a filled shape.
            path(
                fill = SolidColor(Color(0x00000000)),
                stroke = SolidColor(Color(0xFF19191C)),
                strokeLineWidth = 2.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.NonZero
            ) {
                // The open polyline runs from (9,19) to the point (16,12) and back to (9,5), a
                // chevron pointing right; BackRow rotates it 180 degrees to point back.
                moveTo(9.0f, 19.0f)
                lineTo(16.0f, 12.0f)
                lineTo(9.0f, 5.0f)
            }
        }.build()
        return _expand!!
    }

/**
 * Decoded once, before the getter first reads strings[0] for the vector name.
 */
private val strings: Array<String> = decodeStrings()

// Unpacks the masked string table; every entry after the first is preceded by its length.
private fun decodeStrings(): Array<String> {
    // Each pass reads segmentLength chars starting one past index and unmasks them. It stops once
    // index reaches length; otherwise the char at index gives the next segment's length.
    val result = arrayOfNulls<String>(2)
    var count = 0
    val packed = ""
    // An empty packed text returns two empty entries without reaching substring.
    if (packed.isEmpty()) return Array(2) { "" }
    val length = "".length
    var segmentLength = 6
    var index = -1
    while (true) {
        index++
        result[count++] = unmask(83, toMaskedChars(packed.substring(index, index + segmentLength)))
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
 * Only a one-char segment is XORed with 0xb before unmasking; longer segments pass through
 * unchanged, and an empty one would throw at chars[0].
 */
private fun toMaskedChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0xb).toChar()
    }
    return chars
}

private fun unmask(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        // The mask depends on the position mod 7, so positions 0, 7 and 14 share a mask; the mask
        // is combined with key before XORing each char.
        val mask = when (i % 7) {
            0 -> 122
            1 -> 15
            2 -> 32
            3 -> 92
            4 -> 97
            5 -> 115
            else -> 11
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
