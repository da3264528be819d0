/*
 * Default factory for LocalExternalResourceLoader in MainKt. Its invoke throws
 * IllegalStateException on every call, so reading that local outside a provider fails instead of
 * handing back a loader.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.ExternalResourceLoader

internal object LocalExternalResourceLoaderDefault : () -> ExternalResourceLoader {
    private val errorMessage = decode(27, toChars(""))
    override fun invoke(): ExternalResourceLoader {
        throw IllegalStateException(errorMessage)
    }

    private fun toChars(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x6b).toChar()
        }
        return chars
    }

    // XOR-decodes the stored message in place
    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val mask = when (i % 7) {
                0 -> 68
                1 -> 31
                2 -> 21
                3 -> 64
                4 -> 89
                5 -> 111
                else -> 107
            }
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        // intern returns the JVM's canonical String for this text, so equal interned text
        // elsewhere shares the same instance.
        return String(chars).intern()
    }
}
