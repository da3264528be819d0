/*
 * Records one navigation step: the screen left, the screen entered and the event source, as passed
 * by NavigatorImpl to its after-navigation callback. Equality and hashing cover all three fields;
 * toString interleaves them with entries of a string table built once in the companion.
 */
package navigation

import com.jetbrains.toolbox.analytics.EventGenerator

data class NavigationContext(
  val from: Screen,
  val to: Screen,
  val generator: EventGenerator,
) {
  override fun toString(): String {
    return "${stringTable[5]}${this.from}${stringTable[4]}${this.to}${stringTable[1]}${this.generator}"
  }

  override operator fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is NavigationContext) return false

    if (this.from != other.from) return false
    if (this.to != other.to) return false
    if (this.generator != other.generator) return false

    return true
  }

  override fun hashCode(): Int {
    var result = this.from.hashCode()
    // With from, to and generator hashes h1, h2 and h3, the result is 961*h1 + 31*h2 + h3, which
    // matches the fields equals compares.
    result = 31 * result + this.to.hashCode()
    result = 31 * result + this.generator.hashCode()
    return result
  }

  companion object {

    private val MASKS = intArrayOf(24, 83, 127, 3, 55, 105, 116)

    private val stringTable = (unmaskPacked("", 4, 72) + unmaskPacked("", 2, 54)).toTypedArray()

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
        // With firstLength 4 and char code 3 at index 4, the next segment spans indices 5 to 7,
        // because start++ skips the length char.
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
  }
}
