/*
 * Default factory for LocalOsIntegration in MainKt. Its invoke always throws
 * IllegalStateException, so an OSIntegrationManager has to be provided before any composable reads
 * that local.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.OSIntegrationManager

internal object LocalOsIntegrationDefault : () -> OSIntegrationManager {
    private val errorMessage = decode(63, toChars(""))
    override fun invoke(): OSIntegrationManager {
        throw IllegalStateException(errorMessage)
    }

    private fun toChars(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0xa).toChar()
        }
        return chars
    }

    // XOR-decodes the stored message in place
    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val mask = when (i % 7) {
                0 -> 112
                1 -> 30
                2 -> 79
                3 -> 1
                4 -> 5
                5 -> 81
                else -> 10
            }
            // Key 63 and the masks are below 128, so only a char's low seven bits are flipped, and
            // the rewrite happens in the array passed in.
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
