/*
 * Default factory for LocalApplicationManager in MainKt. Its invoke throws IllegalStateException
 * on every call, so a composable that reads the local outside any provider stops there instead of
 * receiving an ApplicationManager.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.ApplicationManager

internal object LocalApplicationManagerDefault : () -> ApplicationManager {
    private val errorMessage = decode(107, toChars(""))
    override fun invoke(): ApplicationManager {
        throw IllegalStateException(errorMessage)
    }

    private fun toChars(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x7b).toChar()
        }
        return chars
    }

    // XOR-decodes the stored message in place
    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val mask = when (i % 7) {
                0 -> 102
                1 -> 101
                2 -> 106
                3 -> 92
                4 -> 97
                5 -> 62
                else -> 123
            }
            // Key and masks are all below 128, so only a char's low seven bits flip, and repeating
            // the step restores the char.
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
