/*
 * Default factory for LocalEndUserAgreementManager in MainKt. Instead of building a manager,
 * invoke throws IllegalStateException, so a missing provider shows up on the first read of that
 * local.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.EndUserAgreementManager

internal object LocalEndUserAgreementManagerDefault : () -> EndUserAgreementManager {
    private val errorMessage = decode(102, toChars(""))
    override fun invoke(): EndUserAgreementManager {
        throw IllegalStateException(errorMessage)
    }

    private fun toChars(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x3b).toChar()
        }
        return chars
    }

    // XOR-decodes the stored message in place
    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            // The mask depends only on the index modulo seven; for index 13, 13 % 7 = 6 selects
            // the else branch.
            val mask = when (i % 7) {
                0 -> 74
                1 -> 84
                2 -> 23
                3 -> 124
                4 -> 13
                5 -> 39
                else -> 59
            }
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
