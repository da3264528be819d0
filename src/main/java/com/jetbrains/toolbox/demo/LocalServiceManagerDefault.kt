/*
 * Default factory for LocalServiceManager in MainKt. Its invoke throws IllegalStateException each
 * time, so a ServiceManager must be provided above any composable that reads that local.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.manager.ServiceManager

internal object LocalServiceManagerDefault : () -> ServiceManager {
    private val errorMessage = decode(25, toChars(""))
    override fun invoke(): ServiceManager {
        throw IllegalStateException(errorMessage)
    }

    private fun toChars(s: String): CharArray {
        val chars = s.toCharArray()
        // Only a single-char string has its char XORed with a constant; other lengths are returned
        // as is, in the new array from toCharArray.
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x77).toChar()
        }
        return chars
    }

    // XOR-decodes the stored message in place
    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val mask = when (i % 7) {
                0 -> 116
                1 -> 2
                2 -> 7
                3 -> 103
                4 -> 20
                5 -> 103
                else -> 119
            }
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
