/*
 * Backs LocalOnboardingManager in MainKt. Its invoke never yields a manager and throws
 * IllegalStateException, so an unprovided read of that local fails at once.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.manager.OnboardingManager

internal object LocalOnboardingManagerDefault : () -> OnboardingManager {
    /**
     * Evaluated when the object is initialized: toChars builds a fresh char array, and decode
     * rewrites it with key 14.
     */
    private val errorMessage = decode(14, toChars(""))
    override fun invoke(): OnboardingManager {
        throw IllegalStateException(errorMessage)
    }

    private fun toChars(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x67).toChar()
        }
        return chars
    }

    // XOR-decodes the stored message in place
    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val mask = when (i % 7) {
                0 -> 87
                1 -> 29
                2 -> 39
                3 -> 88
                4 -> 41
                5 -> 111
                else -> 103
            }
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
