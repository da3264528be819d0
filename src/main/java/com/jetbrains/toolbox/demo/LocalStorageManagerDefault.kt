/*
 * Backs LocalStorageManager in MainKt. Its invoke throws IllegalStateException instead of
 * returning a StorageManager, so an unprovided read of that local fails immediately.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.manager.StorageManager

internal object LocalStorageManagerDefault : () -> StorageManager {
    /**
     * Computed once, when the object initializes, using key 1.
     */
    private val errorMessage = decode(1, toChars(""))
    override fun invoke(): StorageManager {
        throw IllegalStateException(errorMessage)
    }

    private fun toChars(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x17).toChar()
        }
        return chars
    }

    // XOR-decodes the stored message in place
    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            // Masks repeat every seven chars; index 8 uses case 8 % 7 = 1.
            val mask = when (i % 7) {
                0 -> 32
                1 -> 59
                2 -> 20
                3 -> 107
                4 -> 59
                5 -> 18
                else -> 23
            }
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
