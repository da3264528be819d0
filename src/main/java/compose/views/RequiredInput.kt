/*
 * Shows a text input that is marked as an error while its text is empty. The text lives in
 * remembered state, and every edit writes it back. The label and placeholder come from a five-slot
 * table built by decodeAll when the object initializes. decodeAll decodes two packed blobs in
 * turn: each is cut into length-prefixed chunks and run through prepareChars and then decode.
 * Results are stored in one running sequence across both blobs.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import jewel.Input

internal object RequiredInput {
   private val strings: Array<String> = decodeAll()

   val content: @Composable RowScope.() -> Unit = {
      val textState = remember { mutableStateOf("") }
      var text by textState
      Input(
         text,
         onValueChange = remember(textState) { { value: String -> text = value } },
         label = strings[1],
         placeholder = strings[4],
         isError = text.isEmpty()
      )
   }

   // The strings come from two blobs, each decoded with its own key.
   private fun decodeAll(): Array<String> {
      val decoded = arrayOfNulls<String>(5)
      var count = 0
      var encoded = ""
      // An empty first blob returns five empty strings and never looks at the second blob.
      if (encoded.isEmpty()) return Array(5) { "" }
      var length = encoded.length
      // The first blob starts with a chunk of '%'.code, that is 37 chars, and uses key 9.
      var step = '%'.code
      var offset = -1
      var key = 9
      while (true) {
         offset++
         decoded[count++] = decode(key, prepareChars(encoded.substring(offset, offset + step)))
         offset += step
         if (offset < length) {
            step = encoded[offset].code
            continue
         }
         // Key 95 means the second blob has just been exhausted, so the loop stops. Otherwise the
         // state switches to the second blob: its first chunk is '!'.code, that is 33 chars, it
         // uses key 95, and count keeps running on from the first blob.
         if (key == 95) {
            break
         }
         encoded = ""
         length = encoded.length
         step = '!'.code
         offset = -1
         key = 95
      }
      @Suppress("UNCHECKED_CAST")
      return decoded as Array<String>
   }

   private fun prepareChars(value: String): CharArray {
      val chars = value.toCharArray()
      // One-char chunks get an extra XOR with 0x6e.
      if (chars.size < 2) {
         chars[0] = (chars[0].code xor 0x6e).toChar()
      }
      return chars
   }

   // XORs every char with the key and a repeating seven-entry mask.
   private fun decode(key: Int, chars: CharArray): String {
      for (index in chars.indices) {
         val mask = when (index % 7) {
            0 -> 6
            1 -> 22
            2 -> 71
            3 -> 9
            4 -> 45
            5 -> 100
            else -> 110
         }
         chars[index] = (chars[index].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
   }
}
