/*
 * Renders one Text holding the i18n translation of the second entry in a message table. The table
 * is decoded once from a packed string with the handler's chunk and XOR scheme, but with its own
 * key and masks.
 */
package compose.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

import org.xnap.commons.i18n.I18n

internal class OnlineToolText(private val i18n: I18n) {

  @Composable
  operator fun invoke() {
    Text(text = i18n.tr(messages[1]))
  }

  companion object {
    private val messages = unpack("", 18, 4)

    // Splits a packed string into chunks, each following its length char, and decodes every chunk
    private fun unpack(packed: String, firstLength: Int, key: Int): Array<String> {
      // An empty packed string returns two empty entries without any decoding.
      if (packed.isEmpty()) return Array(2) { "" }
      val result = ArrayList<String>()
      var length = firstLength
      var index = -1
      while (true) {
        index++
        result.add(decode(key, toChars(packed.substring(index, index + length))))
        index += length
        if (index >= packed.length) {
          break
        }
        // Each later chunk's length is the code of the char just before it.
        length = packed[index].code
      }
      return result.toTypedArray()
    }

    private fun toChars(value: String): CharArray {
      val chars = value.toCharArray()
      if (chars.size < 2) {
        // Chunks of a single char get this extra XOR before decode.
        chars[0] = (chars[0].code xor 0x23).toChar()
      }
      return chars
    }

    // XORs every char with the key and a mask cycling over seven values
    private fun decode(key: Int, chars: CharArray): String {
      for (i in chars.indices) {
        val mask = when (i % 7) {
          0 -> 122
          1 -> 124
          2 -> 79
          3 -> 21
          4 -> 9
          5 -> 61
          else -> 35
        }
        // The key and the mask combine before the char XOR, so index 9 uses slot 2 because 9 % 7 =
        // 2.
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
    }
  }
}
