/*
 * Supplies a composable external-link icon, moved two dp to the left, whose content description is
 * a translated entry from a string table. The table is built once, when the file loads. unpack
 * cuts a packed constant into length-prefixed chunks, prepareChars adjusts each chunk and decode
 * unmasks it.
 */
package compose.components

import androidx.compose.foundation.layout.offset
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.demo.LocalI18n
import jewel.icons.Icon
import jewel.icons.icon.ExternalLink

/**
 * ServiceLinkIcon reads index 2, so unpack must produce at least three entries.
 */
private val strings: Array<String> = mutableListOf<String>().also { target ->
    unpack("", 8, 114, target)
}.toTypedArray()

internal val ServiceLinkIcon: @Composable (Modifier) -> Unit = { modifier ->
    Icon(
        Icon.ExternalLink,
        LocalI18n.current.tr(strings[2]),
        modifier.offset(x = (-2).dp)
    )
}

// Splits a packed constant into its length-prefixed parts and decodes each one.
private fun unpack(packed: String, firstLength: Int, key: Int, target: MutableList<String>) {
    // Empty input still produces three entries, so the fixed indexes read from the table stay in
    // range.
    if (packed.isEmpty()) return repeat(3) { target.add("") }
    var length = firstLength
    var index = -1
    while (true) {
        index++
        target.add(decode(key, prepareChars(packed.substring(index, index + length))))
        index += length
        if (index >= packed.length) {
            return
        }
        // The char right after each chunk gives the next chunk's length. With firstLength 8, chars
        // 0–7 are decoded, index moves to 8, the length is read at 8, and the next chunk starts at
        // 9.
        length = packed[index].code
    }
}

private fun prepareChars(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size < 2) {
        // A one-char chunk gets an extra XOR before decode applies the cyclic mask.
        chars[0] = (chars[0].code xor 0x35).toChar()
    }
    return chars
}

// Reverses the XOR masking applied to the string constants of this file.
private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask repeats every seven chars, so char 9 uses the same mask as char 2.
        val mask = when (index % 7) {
            0 -> 65
            1 -> 104
            2 -> 38
            3 -> 21
            4 -> 54
            5 -> 12
            else -> 53
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    // intern returns the JVM's canonical instance, so equal decoded strings share one object.
    return String(chars).intern()
}
