package navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

import com.jetbrains.toolbox.demo.localI18n

import compose.navigation.Navigator

private val TABLE_MASKS = intArrayOf(29, 43, 25, 1, 112, 102, 3)

private val MESSAGE_MASKS = intArrayOf(80, 22, 19, 124, 120, 12, 108)

private val stringTable = (unmaskPacked("", 6, 2, TABLE_MASKS) + unmaskPacked("", 4, 2, TABLE_MASKS)).toTypedArray()

private val missingNavigatorMessage = unmask(48, MESSAGE_MASKS, "")

val LocalNavigator: ProvidableCompositionLocal<Navigator> = compositionLocalOf<Navigator> {
  error(missingNavigatorMessage)
}

@Composable
fun Navigator.getBackLabel(): String {
  val localI18n = localI18n.current

  return when (val previous = this.previousScreen.value) {
    Screen.Main -> localI18n.tr(this.mainPageTab.name)
    else -> previous?.getTitle() ?: localI18n.tr(stringTable[3])
  }
}

// Splits a packed literal into segments; each following segment's length is stored in the char before it.
private fun unmaskPacked(packed: String, firstLength: Int, key: Int, masks: IntArray): List<String> {
  val result = mutableListOf<String>()
  var start = 0
  var length = firstLength
  while (true) {
    result += unmask(key, masks, packed.substring(start, start + length))
    start += length
    if (start >= packed.length) break
    length = packed[start].code
    start++
  }
  return result
}

private fun unmask(key: Int, masks: IntArray, text: String): String {
  val chars = text.toCharArray()
  // a single character is additionally scrambled with the last mask
  if (chars.size < 2) chars[0] = (chars[0].code xor masks[6]).toChar()
  for (index in chars.indices) {
    chars[index] = (chars[index].code xor (key xor masks[index % 7])).toChar()
  }
  return String(chars).intern()
}
