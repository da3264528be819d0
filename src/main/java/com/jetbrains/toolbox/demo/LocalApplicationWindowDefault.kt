/*
 * Fallback for LocalApplicationWindow in MainKt. Compose calls invoke only when no enclosing
 * provider has set a window, and invoke then throws IllegalStateException with errorMessage.
 */
package com.jetbrains.toolbox.demo

import compose.ApplicationWindow

internal object LocalApplicationWindowDefault : () -> ApplicationWindow {
    /**
     * Computed once, when the object is initialized, so every throw reuses the same string.
     */
    private val errorMessage = decode(89, toChars(""))
    override fun invoke(): ApplicationWindow {
        throw IllegalStateException(errorMessage)
    }

    private fun toChars(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 1).toChar()
        }
        return chars
    }

    // XOR-decodes the stored message in place
    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val mask = when (i % 7) {
                0 -> 117
                1 -> 103
                2 -> 72
                3 -> 32
                4 -> 115
                5 -> 49
                else -> 1
            }
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
