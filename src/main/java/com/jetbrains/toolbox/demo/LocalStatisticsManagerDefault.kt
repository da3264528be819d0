/*
 * Default factory for LocalStatisticsManager in MainKt. Its invoke throws IllegalStateException on
 * every call, so a composable reading that local needs an enclosing provider with a
 * StatisticsManager.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.manager.StatisticsManager

internal object LocalStatisticsManagerDefault : () -> StatisticsManager {
    private val errorMessage = decode(64, toChars(""))
    override fun invoke(): StatisticsManager {
        throw IllegalStateException(errorMessage)
    }

    private fun toChars(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x48).toChar()
        }
        return chars
    }

    // XOR-decodes the stored message in place
    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val mask = when (i % 7) {
                0 -> 21
                1 -> 117
                2 -> 98
                3 -> 72
                4 -> 63
                5 -> 127
                else -> 72
            }
            // Every mask and key 64 are under 128, so only the low seven bits of each char change.
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
