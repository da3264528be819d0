/*
 * Renders an inline image either as an animation or as a static bitmap, and builds a small string
 * table at load time that it uses to choose between them. The table is filled by splitting a
 * packed literal into length-prefixed chunks and passing each chunk through prepareChars, then
 * decodeString. InlineImageContent is given a URL, a decoded Skia image, its target size in Dp,
 * and the raw bytes. When invoked, it checks the URL against the first table entry. A match sends
 * the raw bytes to GifAnimation with per-axis scale factors. Any other URL draws the already
 * decoded image.
 */
package compose.jewel

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import org.jetbrains.skia.Codec
import org.jetbrains.skia.Data
import org.jetbrains.skia.Image

// Strings unpacked from a length-prefixed packed literal and decoded at load time.
private val inlineImageStrings: Array<String> = run {
    // Two slots, filled in order, one per decoded chunk.
    val result = Array(2) { "" }
    var index = 0
    val packed = ""
    if (packed.isEmpty()) return@run result
    val length = packed.length
    // The first chunk's length is fixed at 4, and each later length is read from the character
    // after the previous chunk. For example, the first chunk is packed[0 until 4], and then
    // packed[4] gives the next length.
    var chunkLength = '\u0004'.code
    var offset = -1
    while (true) {
        // Because offset starts at -1, the first pass begins at 0; on later passes this step skips
        // over the length character.
        offset++
        result[index++] = decodeString(117, prepareChars(packed.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset >= length) break
        chunkLength = packed[offset].code
    }
    result
}

/**
 * Works on a copy of the string. A single-character chunk gets an extra XOR with 0x58 before the
 * shared pass in decodeString.
 */
private fun prepareChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x58).toChar()
    }
    return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        // The mask repeats every 7 positions, so index 8 uses mask 92, the same as index 1.
        val mask = when (i % 7) {
            0 -> 45
            1 -> 92
            2 -> 56
            3 -> 91
            4 -> 99
            5 -> 109
            else -> 88
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    // Interning returns the shared canonical instance for equal strings.
    return String(chars).intern()
}

internal class InlineImageContent(
    private val url: String,
    private val density: Density,
    private val image: Image,
    private val actualWidth: Dp,
    private val actualHeight: Dp,
    private val data: ByteArray,
) {
    @Composable
    operator fun invoke(string: String) {
        if (url.endsWith(inlineImageStrings[0])) {
            // For example, 100dp at density 2 is 200px, and an image 50px wide gives an xScale of
            // 4.
            val xScale = with(density) { actualWidth.toPx() } / image.width
            val yScale = with(density) { actualHeight.toPx() } / image.height

            // The frames are decoded from the raw bytes, not from the already decoded image.
            val codec = Codec.makeFromData(Data.makeFromBytes(data))

            GifAnimation(
                codec,
                xScale,
                yScale,
                modifier = Modifier.size(actualWidth, actualHeight)
            )
        } else {
            // The string argument becomes the image's content description.
            Image(image.toComposeImageBitmap(), string)
        }
    }
}
