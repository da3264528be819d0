/*
 * Draws a disabled input whose value is the first table entry and whose label and placeholder are
 * both the second, with changes routed to IgnoreDisabledInputChange. The three-entry table is
 * decoded once, when the object initializes, from length-prefixed segments using key 114.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Input

internal object DisabledInput {
   private val strings: Array<String> = decodeAll()

   val content: @Composable RowScope.() -> Unit = {
      Input(
         strings[0],
         onValueChange = IgnoreDisabledInputChange,
         enabled = false,
         label = strings[1],
         placeholder = strings[1]
      )
   }

   private fun decodeAll(): Array<String> {
      val decoded = arrayOfNulls<String>(3)
      var count = 0
      val encoded = ""
      if (encoded.isEmpty()) return Array(3) { "" }
      val length = encoded.length
      // The first segment is 14 chars. Each later length is the char right after the previous
      // segment.
      var step = '\u000E'.code
      var offset = -1
      while (true) {
         offset++
         decoded[count++] = decode(114, prepareChars(encoded.substring(offset, offset + step)))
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
      if (chars.size < 2) {
         chars[0] = (chars[0].code xor 0x66).toChar()
      }
      return chars
   }

   // XORs every char with the key and a repeating seven-entry mask.
   private fun decode(key: Int, chars: CharArray): String {
      for (index in chars.indices) {
         // The mask follows position mod 7, so index 10 uses 10 % 7 = 3, which is mask 33, and the
         // mask is combined with the key by XOR.
         val mask = when (index % 7) {
            0 -> 100
            1 -> 14
            2 -> 99
            3 -> 33
            4 -> 97
            5 -> 88
            else -> 102
         }
         chars[index] = (chars[index].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
   }
}
