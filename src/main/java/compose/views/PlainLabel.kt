package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Label

internal class PlainLabel {
  @Composable
  operator fun invoke(scope: RowScope) {
      // The !! throws a NullPointerException if slot 1 was never filled, which happens when the
      // constant holds fewer than two chunks.
      Label(strings[1]!!)
  }

  companion object {
    // Splits the packed constant into length-prefixed chunks and decodes each one
    private val strings: Array<String?> = run {
      val decoded = arrayOfNulls<String>(2)
      var count = 0
      val encoded = ""
      if (encoded.isEmpty()) return@run Array<String?>(2) { "" }
      val length = encoded.length
      var chunkLength = 11
      // Offset starts at -1 so the first substring begins at 0. After an 11-char chunk, offset is
      // 11 and the char there sets the next chunk's length.
      var offset = -1
      while (true) {
        offset++
        decoded[count++] = decodeString(38, toObfuscatedChars(encoded.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset >= length) {
          break
        }
        chunkLength = encoded[offset].code
      }
      decoded
    }

    @JvmField
    val INSTANCE = PlainLabel()

    private fun toObfuscatedChars(constant: String): CharArray {
      val charArray: CharArray = constant.toCharArray()
      // Only a one-char chunk gets this extra XOR with 0x75; longer chunks are returned unchanged.
      if (charArray.size < 2) {
        charArray[0] = (charArray[0].code xor 0x75).toChar()
      }
      return charArray
    }

    private fun decodeString(key: Int, charArray: CharArray): String {
      var i2 = 0
      while (true) {
        val length: Int = charArray.size
        if (length <= i2) {
          return String(charArray).intern()
        }
        val c = charArray[i2]
        // Each char is XORed with key xor a mask chosen by i2 % 7. For example, position 0 uses 38
        // xor 58, and position 7 uses the same mask again.
        charArray[i2] = (c.code xor (key xor (when (i2 % 7) {
          0 -> 58
          1 -> 8
          2 -> 85
          3 -> 1
          4 -> 53
          5 -> 109
          else -> 117
        }))).toChar()
        i2++
      }
    }
  }
}
