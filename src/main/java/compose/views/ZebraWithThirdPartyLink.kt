/*
 * Renders a text entry from a decoded string table above a zebra row that holds a link to the
 * third-party notices screen. The table is built once, when the object is first used. The data is
 * cut into chunks, each chunk goes through prepare and then decode, and two blocks with separate
 * keys fill the seven slots in order. invoke reads the navigator from the composition local and
 * hands it to the link's click handler.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import compose.components.Link
import compose.components.layout.Zebra
import compose.navigation.Navigator

import jewel.unit

import navigation.LocalNavigator
import navigation.Screen

internal object ZebraWithThirdPartyLink {
  // Decodes the string table, stored as two encoded blocks with their own keys.
  private val strings: Array<String> = run {
    val result = Array(7) { "" }
    var count = 0
    var data = ""
    if (data.isEmpty()) return@run Array(7) { "" }
    var length = data.length
    // The first chunk's length is the code of 'J', which is 74. offset starts at -1, so the
    // increment at the top of the loop moves it to 0 and the first chunk covers 0..73. The char at
    // 74 then gives the next length, and the next pass starts at 75.
    var chunk = 'J'.code
    var key = 13
    var offset = -1
    var secondBlock = false
    while (true) {
      offset++
      result[count++] = decode(key, prepare(data.substring(offset, offset + chunk)))
      offset += chunk
      if (offset < length) {
        chunk = data[offset].code
        continue
      }
      // The first time the data runs out, the second block is loaded with key 101 and first length
      // 11. The second time it runs out, the loop stops.
      if (secondBlock) {
        break
      }
      data = ""
      length = data.length
      chunk = '\u000B'.code
      offset = -1
      key = 101
      secondBlock = true
    }
    result
  }

  /**
   * Only a one-char chunk gets the extra XOR with 0x62 on its single char; longer chunks are
   * returned unchanged.
   */
  private fun prepare(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
      chars[0] = (chars[0].code xor 0x62).toChar()
    }
    return chars
  }

  private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
      // Each char is XORed with the key combined with a mask chosen by its position modulo 7. For
      // key 13, the char at index 8 uses 13 xor 54.
      val mask = when (index % 7) {
        0 -> 76
        1 -> 54
        2 -> 126
        3 -> 76
        4 -> 116
        5 -> 10
        else -> 98
      }
      chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
  }

  @Composable
  operator fun invoke(scope: RowScope) {
    val navigator: Navigator = LocalNavigator.current
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
      Text(strings[4])
      Spacer(Modifier.height(1.unit))
      Zebra(1.unit) {
        ThirdPartyLink(navigator)
      }
    }
  }

  /** The zebra's row: a link to the third-party notices page. */
  @Composable
  private fun ThirdPartyLink(navigator: Navigator) {
    Link(strings[0], onClick = { navigator.navigate(Screen.ThirdParty) })
  }
}
