/*
 * Renders a Button labelled with the second entry of a two-entry table and sends clicks to
 * LeftTrioButtonAction. The table is decoded once, when the object initialises. It slices a packed
 * block into chunks, where each chunk after the first is preceded by one char holding its length,
 * and runs each chunk through prepare and then decode with key 123.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import jewel.Button

internal object LeftTrioButton {
  // Decodes the string table from its encoded block.
  private val strings: Array<String> = run {
    val result = Array(2) { "" }
    var count = 0
    val data = ""
    if (data.isEmpty()) return@run Array(2) { "" }
    val length = data.length
    var chunk = '\u000B'.code
    var offset = -1
    while (true) {
      offset++
      result[count++] = decode(123, prepare(data.substring(offset, offset + chunk)))
      offset += chunk
      if (offset >= length) {
        break
      }
      chunk = data[offset].code
    }
    result
  }

  private fun prepare(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
      // A one-char chunk is first XORed with 0x22.
      chars[0] = (chars[0].code xor 0x22).toChar()
    }
    return chars
  }

  private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
      val mask = when (index % 7) {
        0 -> 84
        1 -> 49
        2 -> 50
        3 -> 42
        4 -> 94
        5 -> 120
        else -> 34
      }
      // Worked number: at position 6 the mask is 34, and 34 xor 123 = 89 is applied; position 13
      // wraps to the same value.
      chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
  }

  @Composable
  operator fun invoke(scope: RowScope) {
    // Only strings[1] is shown; strings[0] is decoded but not read here.
    Button(strings[1], onClick = LeftTrioButtonAction)
  }
}
