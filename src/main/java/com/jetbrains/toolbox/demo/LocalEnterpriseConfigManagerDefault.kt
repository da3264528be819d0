/*
 * Default factory for LocalEnterpriseConfigManager in MainKt. Each call to invoke throws
 * IllegalStateException carrying errorMessage, so a read of that local with no provided value
 * fails immediately.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.enterprise.EnterpriseConfigManager

internal object LocalEnterpriseConfigManagerDefault : () -> EnterpriseConfigManager {
    private val errorMessage = decode(125, toChars(""))
    override fun invoke(): EnterpriseConfigManager {
        throw IllegalStateException(errorMessage)
    }

    private fun toChars(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x70).toChar()
        }
        return chars
    }

    // XOR-decodes the stored message in place
    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val mask = when (i % 7) {
                0 -> 58
                1 -> 14
                2 -> 19
                3 -> 60
                4 -> 38
                5 -> 127
                else -> 112
            }
            // Each char is XORed with key xor mask. XOR is its own inverse, so doing this twice
            // with the same key returns the input.
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
