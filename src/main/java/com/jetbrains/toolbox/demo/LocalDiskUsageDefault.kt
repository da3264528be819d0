/*
 * Backs LocalDiskUsage in MainKt as its default factory. Its invoke throws IllegalStateException
 * every time, so the local can be read only where a provider has supplied an ApplicationDiskUsage.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.ApplicationDiskUsage

internal object LocalDiskUsageDefault : () -> ApplicationDiskUsage {
    private val errorMessage = decode(23, toChars(""))
    override fun invoke(): ApplicationDiskUsage {
        throw IllegalStateException(errorMessage)
    }

    private fun toChars(s: String): CharArray {
        val chars = s.toCharArray()
        // Only a one-char input is flipped, by XOR with a fixed constant; any other length is
        // returned as is.
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0xa).toChar()
        }
        return chars
    }

    // XOR-decodes the stored message in place
    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val mask = when (i % 7) {
                0 -> 28
                1 -> 5
                2 -> 95
                3 -> 119
                4 -> 76
                5 -> 11
                else -> 10
            }
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
