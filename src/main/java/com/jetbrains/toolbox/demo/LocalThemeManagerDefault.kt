/*
 * Default factory for LocalThemeManager in MainKt. Its invoke throws IllegalStateException with
 * errorMessage, so that local can be read only where a ThemeManager has been provided.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.ThemeManager

internal object LocalThemeManagerDefault : () -> ThemeManager {
    private val errorMessage = decode(42, toChars(""))
    override fun invoke(): ThemeManager {
        throw IllegalStateException(errorMessage)
    }

    private fun toChars(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x25).toChar()
        }
        return chars
    }

    // XOR-decodes the stored message in place
    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val mask = when (i % 7) {
                0 -> 25
                1 -> 47
                2 -> 72
                3 -> 9
                4 -> 41
                5 -> 116
                else -> 37
            }
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        // intern hands back the JVM's canonical String for this text, shared with any equal
        // interned string.
        return String(chars).intern()
    }
}
