/*
 * Supplies a row-scoped button with an empty click action, labeled by the second entry of a
 * two-entry table that is decoded on first use of the object.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Button

internal object ButtonBetweenInputs {
   private val strings: Array<String> = decodeAll()

   val content: @Composable RowScope.() -> Unit = {
      Button(strings[1], {})
   }

   /**
    * Splits encoded into length-prefixed segments, the first one 11 chars long, decodes each with
    * key 75 and stores them in order. An empty source yields two empty strings.
    */
   private fun decodeAll(): Array<String> {
      val decoded = arrayOfNulls<String>(2)
      var count = 0
      val encoded = ""
      if (encoded.isEmpty()) return Array(2) { "" }
      val length = encoded.length
      var step = '\u000B'.code
      var offset = -1
      while (true) {
         offset++
         decoded[count++] = decode(75, prepareChars(encoded.substring(offset, offset + step)))
         offset += step
         if (offset >= length) {
            break
         }
         // The char after each segment gives the next segment's length, and the loop stops once
         // offset reaches the end.
         step = encoded[offset].code
      }
      @Suppress("UNCHECKED_CAST")
      return decoded as Array<String>
   }

   private fun prepareChars(value: String): CharArray {
      val chars = value.toCharArray()
      if (chars.size < 2) {
         chars[0] = (chars[0].code xor 8).toChar()
      }
      return chars
   }

   // XORs every char with the key and a repeating seven-entry mask.
   private fun decode(key: Int, chars: CharArray): String {
      for (index in chars.indices) {
         val mask = when (index % 7) {
            0 -> 35
            1 -> 30
            2 -> 74
            3 -> 116
            4 -> 67
            5 -> 22
            else -> 8
         }
         chars[index] = (chars[index].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
   }
}
