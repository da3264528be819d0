/*
 * Shows a read-only text input whose value, label and placeholder come from a decoded string
 * table. The strings property is filled by decodeAll when the object initializes. decodeAll cuts a
 * packed literal into length-prefixed chunks and runs each chunk through prepareChars and then
 * decode with key 110. The content lambda reads the finished table at composition time.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Input

internal object ReadOnlyInput {
   private val strings: Array<String> = decodeAll()

   /**
    * Label and placeholder share entry 1, and the value is entry 2. Edits are passed to
    * IgnoreReadOnlyInputChange.
    */
   val content: @Composable RowScope.() -> Unit = {
      Input(
         strings[2],
         onValueChange = IgnoreReadOnlyInputChange,
         readOnly = true,
         label = strings[1],
         placeholder = strings[1]
      )
   }

   private fun decodeAll(): Array<String> {
      val decoded = arrayOfNulls<String>(3)
      var count = 0
      val encoded = ""
      // An empty literal returns three empty strings, so indices 1 and 2 stay valid.
      if (encoded.isEmpty()) return Array(3) { "" }
      val length = encoded.length
      var step = '\u000B'.code
      // Example: offset -1 becomes 0, and 11 chars are taken. Offset becomes 11, whose char sets
      // the next step, and the next chunk starts at 12.
      var offset = -1
      while (true) {
         offset++
         decoded[count++] = decode(110, prepareChars(encoded.substring(offset, offset + step)))
         offset += step
         if (offset >= length) {
            break
         }
         step = encoded[offset].code
      }
      @Suppress("UNCHECKED_CAST")
      return decoded as Array<String>
   }

   private fun prepareChars(value: String): CharArray {
      val chars = value.toCharArray()
      // A single-char chunk gets an extra XOR with 0xb.
      if (chars.size < 2) {
         chars[0] = (chars[0].code xor 0xb).toChar()
      }
      return chars
   }

   // XORs every char with the key and a repeating seven-entry mask.
   private fun decode(key: Int, chars: CharArray): String {
      for (index in chars.indices) {
         val mask = when (index % 7) {
            0 -> 42
            1 -> 67
            2 -> 115
            3 -> 86
            4 -> 75
            5 -> 77
            else -> 11
         }
         chars[index] = (chars[index].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
   }
}
