/*
 * Default factory for LocalI18n in MainKt. Its invoke throws IllegalStateException, so code
 * reading that local for translations must sit under a provider that supplies an I18n instance.
 */
package com.jetbrains.toolbox.demo

import org.xnap.commons.i18n.I18n

internal object LocalI18nDefault : () -> I18n  {
    private val errorMessage = decode(69, toChars(""))
    override fun invoke(): I18n {
        throw IllegalStateException(errorMessage)
    }

    private fun toChars(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x19).toChar()
        }
        return chars
    }

    // XOR-decodes the stored message in place
    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            // Seven masks are reused in a cycle: chars 0 and 7 share case 0, and chars 6 and 13
            // share the else branch.
            val mask = when (i % 7) {
                0 -> 49
                1 -> 31
                2 -> 78
                3 -> 127
                4 -> 95
                5 -> 119
                else -> 25
            }
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
