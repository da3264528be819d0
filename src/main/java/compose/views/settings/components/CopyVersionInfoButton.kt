/*
 * Provides a copy button, composed inside an animated visibility scope, that copies text built
 * from the full application name and version, one decoded part, and the OS name and version.
 * Another decoded part is passed as the button's second argument. The parts are decoded lazily on
 * first use and then kept.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.OS
import components.CopyToClipboardButton
import unnamed.SECONDARY_TEXT_COLOR

object CopyVersionInfoButton {
    @Composable
    operator fun AnimatedVisibilityScope.invoke() =
        CopyToClipboardButton(
            "${Build.applicationFullNameVersion}${textParts[2]}${OS.nameAndVersion}",
            textParts[1],
            color = SECONDARY_TEXT_COLOR.current
        )

    /**
     * by lazy runs the decoding once, on the first composition of the button, and caches the
     * result; initialisation is synchronized by default.
     */
    private val textParts by lazy { decodeParts("") }

    // The encoded text holds its parts back to back; the first part is 15 chars long,
    // every following part is prefixed by a char holding its length.
    @Suppress("UNCHECKED_CAST")
    private fun decodeParts(encoded: String): Array<String> {
        if (encoded.isEmpty()) return Array(3) { "" }
        val parts = arrayOfNulls<String>(3)
        var count = 0
        // The first part spans 0..14, the char at 15 holds the next part's length, and that part
        // starts at 16.
        var partLength = 15
        var position = -1
        while (true) {
            position++
            parts[count++] = decodePart(encoded.substring(position, position + partLength))
            position += partLength
            if (position >= encoded.length) {
                break
            }
            partLength = encoded[position].code
        }
        return parts as Array<String>
    }

    private fun decodePart(part: String): String {
        val chars = part.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x66).toChar()
        }
        val keys = intArrayOf(31, 53, 66, 56, 78, 1, 102)
        for (index in chars.indices) {
            // Every char is XORed with 2 xor the key at its position modulo 7. At index 7, that is
            // 2 xor 31.
            chars[index] = (chars[index].code xor (2 xor keys[index % 7])).toChar()
        }
        return String(chars).intern()
    }
}
