/*
 * Shows a single Text whose label is computed once, in the object's init, from a packed constant.
 * Each char is XORed with a mask picked by its position mod 7, and that mask is itself XORed with
 * 46. A one-char constant is first XORed with 47.
 */
package compose.views

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

internal object FirstTabText {
  private val label: String

  @Composable
  public operator fun invoke() {
    Text(label)
  }

  init {
    // Decodes the packed label.
    val keyChars: CharArray = "".toCharArray()
    if (keyChars.size == 1) {
        keyChars[0] = (keyChars[0].code xor 47).toChar()
    }

    val size: Int = keyChars.size
    var index: Int = 0
    while (index < size) {
        val current: Char = keyChars[index]
        // The remainder is reused as a variable and overwritten with the mask, so the branches
        // below only map 0..6 to a constant.
        var mask: Int = index % 7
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
                                mask = 47
                            }
                            else
                            {
                                mask = 42
                            }
                        }
                        else
                        {
                            mask = 75
                        }
                    }
                    else
                    {
                        mask = 108
                    }
                }
                else
                {
                    mask = 42
                }
            }
            else
            {
                mask = 99
            }
        }
        else
        {
            mask = 2
        }
        // Worked number: at index 9, 9 % 7 = 2 gives mask 42, and 42 xor 46 = 4. Index 0 uses 2
        // xor 46 = 44.
        keyChars[index] = (current.code xor (mask xor 46)).toChar()
        index += 1
    }

    // Object init runs once, on first access, so the label is computed a single time and interned.
    label = String(keyChars).intern()
  }
}
