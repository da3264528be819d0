/*
 * Shows a button labeled with entry 0 of a decoded table and wired to RightTrioButtonAction. The
 * table is built once, when the object initializes. A packed literal is cut into length-prefixed
 * chunks, and each chunk runs through prepare and then decode with key 38.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import jewel.Button

internal object RightTrioButton {
  // Decodes the string table from its encoded block.
  private val strings: Array<String> = run {
    // The slots start as empty strings rather than nulls, so the array needs no cast and any slot
    // not reached stays empty.
    val result = Array(2) { "" }
    var count = 0
    val data = ""
    if (data.isEmpty()) return@run Array(2) { "" }
    val length = data.length
    var chunk = '\u000E'.code
    var offset = -1
    while (true) {
      offset++
      result[count++] = decode(38, prepare(data.substring(offset, offset + chunk)))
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
      // Only one-char chunks get this extra XOR with 0x5c.
      chars[0] = (chars[0].code xor 0x5c).toChar()
    }
    return chars
  }

  private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
      // The mask cycles with index % 7 and is XORed with the key before being applied to the char.
      val mask = when (index % 7) {
        0 -> 118
        1 -> 121
        2 -> 95
        3 -> 78
        4 -> 78
        5 -> 110
        else -> 92
      }
      chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
  }

  @Composable
  operator fun invoke(scope: RowScope) {
    Button(strings[0], onClick = RightTrioButtonAction)
  }
}
