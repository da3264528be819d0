/*
 * Default factory for LocalFeedjetManager in MainKt. Its invoke throws IllegalStateException with
 * errorMessage, so a composition must provide a FeedjetManager before reading that local.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.FeedjetManager

internal object LocalFeedjetManagerDefault : () -> FeedjetManager {
    private val errorMessage = decode(67, toChars(""))
    override fun invoke(): FeedjetManager {
        throw IllegalStateException(errorMessage)
    }

    private fun toChars(s: String): CharArray {
        val chars = s.toCharArray()
        // Inputs longer than one char come back unmodified.
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x2f).toChar()
        }
        return chars
    }

    // XOR-decodes the stored message in place
    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val mask = when (i % 7) {
                0 -> 45
                1 -> 75
                2 -> 59
                3 -> 44
                4 -> 28
                5 -> 89
                else -> 47
            }
            // Only the low seven bits can change, since key 67 and every mask are under 128.
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
