/*
 * Default factory for LocalSnackbarManager in MainKt. Its invoke throws IllegalStateException
 * carrying errorMessage, so that local must be provided before it is read.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.manager.SnackbarManager

internal object LocalSnackbarManagerDefault : () -> SnackbarManager {
    /**
     * Built once, at object initialization.
     */
    private val errorMessage = decode(47, toChars(""))
    override fun invoke(): SnackbarManager {
        throw IllegalStateException(errorMessage)
    }

    private fun toChars(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x3d).toChar()
        }
        return chars
    }

    // XOR-decodes the stored message in place
    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            // Only i % 7 picks the mask, so index 12 takes case 5.
            val mask = when (i % 7) {
                0 -> 44
                1 -> 64
                2 -> 28
                3 -> 71
                4 -> 25
                5 -> 5
                else -> 61
            }
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
