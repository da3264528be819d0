/*
 * Opens the delete-all confirmation by logging a debug message and setting the shared Boolean
 * state to true; repeated calls leave it true. The message is decoded once, when the companion
 * loads, with key 69. The decoder uses the same per-position XOR scheme as the delete handler, but
 * with its own seven masks.
 */
package compose.views

import androidx.compose.runtime.MutableState
import org.tinylog.kotlin.Logger

class OpenDeleteAllConfirmation(
        private val confirmDeleteAllState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        Logger.debug(debugMessage)
        confirmDeleteAllState.value = true
    }

    companion object {
        /**
         * Computed once at companion initialization, not on every invoke.
         */
        private val debugMessage: String = decryptString(69, toDecodeChars(""))

        private fun toDecodeChars(str: String): CharArray {
            val chars = str.toCharArray()

            // Only a one-character input is first XORed with 18.
            if (chars.size == 1) {
                chars[0] = chars[0].code.xor(18).toChar()
            }

            return chars
        }

        /**
         * The masks repeat every seven characters; for example, position 0 uses 69 xor 11 = 78.
         */
        private fun decryptString(key: Int, chars: CharArray): String {
            val size = chars.size
            var index = 0

            while (index < size) {
                val current = chars[index]

                var mask: Int
                val position = index % 7

                if (position == 0) {
                    mask = 11
                } else
                if (position == 1) {
                    mask = 21
                } else
                if (position == 2) {
                    mask = 5
                } else
                if (position == 3) {
                    mask = 122
                } else
                if (position == 4) {
                    mask = 38
                } else
                if (position == 5) {
                    mask = 55
                } else {
                    mask = 18
                }

                chars[index] = current.code.xor(key.xor(mask)).toChar()
                index += 1
            }

            return String(chars).intern()
        }
    }
}
