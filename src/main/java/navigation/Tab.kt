package navigation

import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.i18n.i18n

@Composable
fun Tab.getTitle(): String {
  return LocalI18n.current.tr(this.name)
}

private fun __for_gettext() {
  i18n.tr(stringTable[5])
  i18n.tr(stringTable[0])
  i18n.tr(stringTable[2])
}

private val MASKS = intArrayOf(90, 27, 92, 28, 41, 60, 21)

private val stringTable: Array<String> = (unmaskPacked("", 8, 37) + unmaskPacked("", 13, 23)).toTypedArray()

// Splits a packed literal into segments; each following segment's length is stored in the char before it.
private fun unmaskPacked(packed: String, firstLength: Int, key: Int): List<String> {
  if (packed.isEmpty()) return List(3) { "" }
  val result = mutableListOf<String>()
  var start = 0
  var length = firstLength
  while (true) {
    result += unmask(key, packed.substring(start, start + length))
    start += length
    if (start >= packed.length) break
    length = packed[start].code
    start++
  }
  return result
}

private fun unmask(key: Int, text: String): String {
  val chars = text.toCharArray()
  // a single character is additionally scrambled with the last mask
  if (chars.size < 2) chars[0] = (chars[0].code xor MASKS[6]).toChar()
  for (index in chars.indices) {
    chars[index] = (chars[index].code xor (key xor MASKS[index % 7])).toChar()
  }
  return String(chars).intern()
}
