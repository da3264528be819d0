/*
 * Default factory for LocalAccountManager in MainKt. Its invoke always throws
 * IllegalStateException instead of returning an AccountManager, so reading that local with no
 * provided value fails. The message is computed once, when the object is initialized, by toChars
 * and then decode.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.accounts.AccountManager

internal object LocalAccountManagerDefault : () -> AccountManager  {
    private val errorMessage = decode(92, toChars(""))
    override fun invoke(): AccountManager {
        throw IllegalStateException(errorMessage)
    }

    private fun toChars(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x7f).toChar()
        }
        return chars
    }

    // XOR-decodes the stored message in place
    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            // Masks cycle every seven chars, so index 9 uses the case for 9 % 7 = 2.
            val mask = when (i % 7) {
                0 -> 79
                1 -> 38
                2 -> 41
                3 -> 26
                4 -> 6
                5 -> 59
                else -> 127
            }
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
