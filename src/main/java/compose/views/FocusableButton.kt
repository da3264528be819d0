/*
 * Renders an enabled, focusable Button labelled with the first entry of a two-entry table, and
 * sends clicks to FocusableButtonAction. The object's init builds the table by slicing a packed
 * source into chunks, where each chunk after the first is preceded by one char holding its length.
 * Every char in a chunk is XORed with a mask picked by position mod 7 and combined with 75, and
 * the result is interned.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Button

internal object FocusableButton {
  private val labels: Array<String>

  @Composable
  public operator fun invoke(scope: RowScope) {
    // Only labels[0] is shown; the second entry is decoded but this composable never reads it.
    Button(labels[0], onClick = FocusableButtonAction, enabled = true, focusable = true)
  }

  init {
    // Decodes the packed strings; each chunk after the first is prefixed by its length.
    val strings = arrayOfNulls<String>(2)
    var count: Int = 0
    val source: String = ""
    val length: Int = source.length
    // The first chunk has a fixed length of 18. It spans 0..17, then offset becomes 18,
    // source[18].code sets the next length, and the next chunk starts at 19.
    var chunkLength: Int = 18
    var offset: Int = -1
    // On an empty source, both slots are filled with empty strings and the loop ends before any
    // substring is taken.
    while (true) { if (source.isEmpty()) { strings.fill(""); break }
        offset += 1
        val keyChars: CharArray = source.substring(offset, offset + chunkLength).toCharArray()
        // A one-char chunk is first XORed with 74.
        if (keyChars.size < 2) {
            keyChars[0] = (keyChars[0].code xor 74).toChar()
        }

        val size: Int = keyChars.size
        var inwardNumber: Int = 0
        while (inwardNumber < size) {
            val char: Char = keyChars[inwardNumber]
            // Worked number: at position 3 the mask is 30, and 30 xor 75 = 85 is applied. Position
            // 10 wraps to 3 and gets the same value.
            var mask: Int = inwardNumber % 7
            if (mask != 0)
            {
                if (mask != 1)
                {
                    if (mask != 2)
                    {
                        if (mask != 3)
                        {
                            if (mask != 4)
                            {
                                if (mask != 5)
                                {
                                    mask = 74
                                }
                                else
                                {
                                    mask = 45
                                }
                            }
                            else
                            {
                                mask = 112
                            }
                        }
                        else
                        {
                            mask = 30
                        }
                    }
                    else
                    {
                        mask = 40
                    }
                }
                else
                {
                    mask = 52
                }
            }
            else
            {
                mask = 35
            }
            keyChars[inwardNumber] = (char.code xor (mask xor 75)).toChar()
            inwardNumber += 1
        }

        strings[count++] = String(keyChars).intern()
        offset += chunkLength
        // The loop stops once the offset reaches the end of the source. Every chunk's length must
        // fit inside the source, or substring throws.
        if (offset >= length) {
            break
        }
        chunkLength = source[offset].code
    }

    @Suppress("UNCHECKED_CAST")
    this.labels = strings as Array<String>
  }
}
