/*
 * Backs LocalEnterpriseInviteManager in MainKt. Its invoke throws IllegalStateException instead of
 * returning an EnterpriseInvitationManager, so the local is usable only under a provider.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.enterprise.EnterpriseInvitationManager

internal object LocalEnterpriseInviteManagerDefault : () -> EnterpriseInvitationManager {
    /**
     * Built once during object initialization, before invoke can run, by passing the output of
     * toChars to decode with key 114.
     */
    private val errorMessage = decode(114, toChars(""))
    override fun invoke(): EnterpriseInvitationManager {
        throw IllegalStateException(errorMessage)
    }

    private fun toChars(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x2f).toChar()
        }
        return chars
    }

    // XOR-decodes the stored message in place
    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            // Index 7 wraps back to case 0, so positions 0, 7 and 14 share one mask.
            val mask = when (i % 7) {
                0 -> 74
                1 -> 74
                2 -> 45
                3 -> 95
                4 -> 76
                5 -> 2
                else -> 47
            }
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
