/*
 * Shows one row for an ActionProgress: the current title inside a Loader, plus a cancel link that
 * appears only while cancelling is allowed. The progress state is collected as Compose state, so
 * the row redraws on each change. The link label is read from a private string table at index 2
 * and passed through the current i18n lookup, and clicking the link calls cancel on the progress.
 */
package compose.views.tools.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.ActionProgress
import com.jetbrains.toolbox.demo.LocalI18n
import compose.components.LinkButton
import compose.components.Loader
import compose.components.decorations.FadeInOut
import jewel.unit

@Composable
fun InstallProgress(progress: ActionProgress) {
    val i18n = LocalI18n.current
    // Collecting the state flow here makes the title and the link visibility follow every new
    // state.
    val state = progress.state.collectAsState()

    Row(
        modifier = Modifier.heightIn(min = 3.unit),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Loader {
            Text(text = state.value.title)
            // The link shows only while the state is cancelable and not yet canceled.
            FadeInOut(visible = state.value.isCancelable && !progress.state.value.isCanceled) {
                Row {
                    Spacer(modifier = Modifier.width(2.5.unit))
                    LinkButton(i18n.tr(EncodedStrings.decodedStrings[2]), {
                        progress.cancel()
                    })
                }
            }
        }
    }
}

// Decodes the obfuscated string table used by the cancel link.
private object EncodedStrings {
    /**
     * The table has eight slots, and any code reading it depends on that size.
     */
    val decodedStrings: Array<String?> = run {
        val result = arrayOfNulls<String>(8)
        var count = 0
        var data = ""
        // With no data the table returns at once with every slot filled, so a lookup such as index
        // 2 never gives null.
        if (data.isEmpty()) return@run result.apply { fill("") }
        var dataLength = data.length
        var chunkLength = 'J'.code
        var position = -1
        var key = 74
        var secondPart = false
        // Each pass decodes the chunk after position and stores it in the next slot. The character
        // after that chunk gives the next chunk's length. When the first data runs out, the loop
        // switches to the second data with its own key and starting length, and it stops after
        // that second part.
        while (true) {
            position++
            result[count++] = decodeString(key, toCharBuffer(data.substring(position, position + chunkLength)))
            position += chunkLength
            if (position < dataLength) {
                chunkLength = data[position].code
                continue
            }
            if (secondPart) {
                break
            }
            data = ""
            dataLength = data.length
            chunkLength = '\u0011'.code
            position = -1
            key = 16
            secondPart = true
        }
        result
    }

    private fun toCharBuffer(s: String): CharArray {
        val cs = s.toCharArray()
        // A chunk of one character gets an extra XOR with 73 before decoding.
        if (cs.size < 2) {
            cs[0] = (cs[0].code xor 73).toChar()
        }
        return cs
    }

    private fun decodeString(key: Int, chars: CharArray): String {
        var mask: Int
        val length = chars.size
        var index = 0
        while (true) {
            if (length <= index) {
                return String(chars).intern()
            }
            val c = chars[index]
            // The mask cycles every seven characters, so index 9 uses 9 % 7 = 2, giving mask 73,
            // which is then combined with the key.
            when (index % 7) {
                0 -> mask = 93
                1 -> mask = 67
                2 -> mask = 73
                3 -> mask = 125
                4 -> mask = 32
                5 -> mask = 99
                else -> mask = 73
            }
            chars[index] = (c.code xor (mask xor key)).toChar()
            index++
        }
    }
}
