/*
 * Backs LocalSettingsManager in MainKt. Its invoke throws IllegalStateException instead of
 * returning a SettingsManager, so reading that local without a provider fails at the first access.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.SettingsManager

internal object LocalSettingsManagerDefault : () -> SettingsManager {
    private val errorMessage = decode(33, toChars(""))
    override fun invoke(): SettingsManager {
        throw IllegalStateException(errorMessage)
    }

    private fun toChars(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x50).toChar()
        }
        return chars
    }

    // XOR-decodes the stored message in place
    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val mask = when (i % 7) {
                0 -> 94
                1 -> 74
                2 -> 28
                3 -> 40
                4 -> 47
                5 -> 108
                else -> 80
            }
            // XOR with key xor mask is its own inverse: applying it twice with the same key
            // restores each char.
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
