/*
 * Renders a loader with a translated caption. The caption's message key comes from a two-entry
 * table decoded at file load from length-prefixed chunks, each passed through flipSingleChar and
 * then unmaskKey.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

import compose.components.Loader
import compose.components.decorations.SecondaryText

import org.xnap.commons.i18n.I18n

// Masks applied to each character, cycling by position.
private val keyMasks = intArrayOf(82, 118, 70, 35, 54, 49, 57)

// Single-character strings carry an extra mask on their only character.
private fun flipSingleChar(text: String): CharArray {
  val chars = text.toCharArray()
  if (chars.size < 2) {
    chars[0] = (chars[0].code xor 0x39).toChar()
  }
  return chars
}

private fun unmaskKey(key: Int, chars: CharArray): String {
  for (index in chars.indices) {
    // For example, with key 76, the char at index 3 is XORed with 76 xor 35.
    chars[index] = (chars[index].code xor (key xor keyMasks[index % 7])).toChar()
  }
  return String(chars).intern()
}

// Message keys, packed as length-prefixed chunks.
private val messageKeys: Array<String> = run {
  val packed = ""
  val keys = Array(2) { "" }
  if (packed.isEmpty()) return@run keys
  var count = 0
  // The first chunk is 20 chars long, covering 0..19. The char at 20 gives the next length, and
  // the next chunk starts at 21.
  var chunkLength = '\u0014'.code
  var index = -1
  while (true) {
    index++
    keys[count++] = unmaskKey(76, flipSingleChar(packed.substring(index, index + chunkLength)))
    index += chunkLength
    if (index >= packed.length) break
    chunkLength = packed[index].code
  }
  keys
}

internal class LoggingInLoader(private val i18n: I18n) {

  /**
   * Taking the AnimatedVisibilityScope lets callers write LoggingInLoader(i18n)(this) inside a
   * fade animation.
   */
  @Composable
  operator fun invoke(scope: AnimatedVisibilityScope) {
    Loader {
      SecondaryText(i18n.tr(messageKeys[1]))
    }
  }
}
