/*
 * Default factory for LocalUpdateManager in MainKt. Its invoke throws IllegalStateException on
 * every call, so a missing UpdateManager provider shows up on the first read of that local.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.UpdateManager

internal object LocalUpdateManagerDefault : () -> UpdateManager {
    private val errorMessage = decode(85, toChars(""))
    override fun invoke(): UpdateManager {
        throw IllegalStateException(errorMessage)
    }

    private fun toChars(s: String): CharArray {
        val chars = s.toCharArray()
        // Only an input of exactly one char is changed, by XOR with 9; all other lengths pass
        // through.
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 9).toChar()
        }
        return chars
    }

    // XOR-decodes the stored message in place
    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val mask = when (i % 7) {
                0 -> 27
                1 -> 20
                2 -> 78
                3 -> 97
                4 -> 41
                5 -> 43
                else -> 9
            }
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
