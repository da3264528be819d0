/*
 * Default factory for LocalProjectsManager in MainKt, typed as ProjectsManager of
 * ApplicationManagerModelProjectEntry to match that local. Its invoke throws
 * IllegalStateException, so reading the local with no provider fails instead of returning a
 * manager.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.manager.ProjectsManager

internal object LocalProjectsManagerDefault : () -> ProjectsManager<ApplicationManagerModelProjectEntry> {
    private val errorMessage = decode(17, toChars(""))
    override fun invoke(): ProjectsManager<ApplicationManagerModelProjectEntry> {
        throw IllegalStateException(errorMessage)
    }

    private fun toChars(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x24).toChar()
        }
        return chars
    }

    // XOR-decodes the stored message in place
    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            // The mask cycles with period seven: index 10 gives 10 % 7 = 3 and uses that case.
            val mask = when (i % 7) {
                0 -> 111
                1 -> 121
                2 -> 32
                3 -> 73
                4 -> 63
                5 -> 106
                else -> 36
            }
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
