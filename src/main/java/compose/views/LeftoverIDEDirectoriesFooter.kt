/*
 * Renders a destructive button whose click handler is built by OpenDeleteAllConfirmation from the
 * shared confirmDeleteAllState. Its label is an i18n key taken from a table that the companion's
 * init decodes once. The decoder splits a packed string into length-prefixed chunks, applies an
 * extra XOR to one-char chunks, and then XORs every char with the key combined with a mask that
 * repeats every seven positions.
 */
package compose.views

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import jewel.Button
import org.xnap.commons.i18n.I18n

/**
 * Button that asks for confirmation before all leftover IDE directories are deleted.
 */
class LeftoverIDEDirectoriesFooter(
  private val i18n: I18n,
  private val confirmDeleteAllState: MutableState<Boolean>
) {

    @Composable
    fun Content() {
        // remember is keyed on confirmDeleteAllState, so the click handler survives recomposition
        // and is rebuilt only when a different state object is passed in.
        Button(
                text = i18n.tr(resourceKeys[0]),
                onClick = remember(confirmDeleteAllState) { OpenDeleteAllConfirmation(confirmDeleteAllState) },
                destructive = true
        )
    }

    companion object {
        private val resourceKeys: Array<String>

        init {
            val keys = arrayOfNulls<String>(3)
            var index = 0
            val encoded = ""
            val length = encoded.length
            // each chunk is prefixed by its length, the first one has a fixed length
            var chunkLength = 23
            var offset = -1
            // If the packed text is empty, the run block fills every slot with an empty string and
            // returns false, so the loop ends before any substring call.
            while (length > 0 || run { keys.fill(""); false }) {
                // offset starts at -1, so the first chunk covers 0..22. After a chunk, offset
                // points at the next length char, and this step moves past it.
                offset++
                keys[index++] = decryptString(123, toDecodeChars(encoded.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= length) {
                    break
                }
                // The char right after a chunk holds the next chunk's length as its char code.
                chunkLength = encoded[offset].code
            }
            resourceKeys = keys as Array<String>
        }

        private fun toDecodeChars(str: String): CharArray {
            val chars = str.toCharArray()

            if (chars.size < 2) {
                chars[0] = chars[0].code.xor(63).toChar()
            }

            return chars
        }

        private fun decryptString(key: Int, chars: CharArray): String {
            val size = chars.size
            var index = 0

            while (index < size) {
                val current = chars[index]

                var mask: Int
                // The mask repeats with period seven, so positions 0 and 7 share the value 12.
                val position = index % 7

                if (position == 0) {
                    mask = 12
                } else
                if (position == 1) {
                    mask = 33
                } else
                if (position == 2) {
                    mask = 120
                } else
                if (position == 3) {
                    mask = 82
                } else
                if (position == 4) {
                    mask = 105
                } else
                if (position == 5) {
                    mask = 76
                } else {
                    mask = 63
                }

                // XOR with key XOR mask is its own inverse, so applying it twice returns the
                // input.
                chars[index] = current.code.xor(key.xor(mask)).toChar()
                index += 1
            }

            return String(chars).intern()
        }
    }
}
