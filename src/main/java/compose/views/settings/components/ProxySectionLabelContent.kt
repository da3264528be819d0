/*
 * Supplies the translated text for the proxy section label, taken from slot 1 of a three-entry
 * string table unpacked once at load.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Label
import org.xnap.commons.i18n.I18n

// Strings are stored encrypted in length-prefixed chunks and decoded once.
private val strings: Array<String> = run {
    val decoded = arrayOfNulls<String>(3)
    var count = 0
    val packed = ""
    if (packed.isEmpty()) return@run Array(3) { "" }
    val length = packed.length
    // Only the first chunk uses this fixed length; each later chunk's length is read from the
    // character just before it.
    var chunkLength = 16
    var offset = -1
    while (true) {
        offset++
        decoded[count++] = decode(22, unmask(packed.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset >= length) {
            break
        }
        chunkLength = packed[offset].code
    }
    @Suppress("UNCHECKED_CAST")
    decoded as Array<String>
}

private fun unmask(value: String): CharArray {
    val chars = value.toCharArray()
    // Only a one-character chunk is changed, XORed with 0x55.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x55).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 59
            1 -> 14
            2 -> 74
            3 -> 88
            4 -> 43
            5 -> 34
            else -> 85
        }
        // Each character is XORed with key 22 combined with a seven-step mask. For example, index
        // 0 uses 22 xor 59 = 45.
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

internal fun ProxySectionLabelContent(i18n: I18n): @Composable RowScope.() -> Unit = {
    Label(i18n.tr(strings[1]))
}
