/*
 * Shows an Input with a label and placeholder. Below it, after a spacer, a secondary line echoes
 * what is typed, with a fallback text while the field is empty. All of these texts come from a
 * 12-entry table decoded once from two packed sources in turn. The first source uses key 122 and a
 * first chunk of 28; the second uses key 17 and a first chunk of 11. Each chunk goes through
 * prepare and then decode.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import compose.components.decorations.SecondaryText

import jewel.Input
import jewel.getUnit

/**
 * Text input with a live preview of the entered text below it.
 */
internal object InputWithPreview {
    // String table decoded from packed chunks at initialisation
    @Suppress("UNCHECKED_CAST")
    private val strings: Array<String> = run {
        val table = arrayOfNulls<String>(12)
        var index = 0
        var source = ""
        if (source.isEmpty()) return@run Array(12) { "" }
        var sourceLength = "".length
        var chunkLength = '\u001c'.code
        var offset = -1
        outer@ while (true) {
            var key = 122
            offset++
            var chunk = source.substring(offset, offset + chunkLength)
            // stage is -1 while reading the first source and 0 for the second. It decides whether
            // running out of input switches sources or ends the build.
            var stage = -1
            while (true) {
                val decoded = decode(key, prepare(chunk))
                if (stage == 0) {
                    table[index++] = decoded
                    offset += chunkLength
                    if (offset < sourceLength) {
                        chunkLength = source[offset].code
                    } else {
                        break@outer
                    }
                } else {
                    table[index++] = decoded
                    offset += chunkLength
                    if (offset < sourceLength) {
                        chunkLength = source[offset].code
                        // Going back to the outer loop resets the key to 122 and stage to -1, so
                        // every chunk of the first source uses key 122.
                        continue@outer
                    }
                    source = ""
                    sourceLength = "".length
                    chunkLength = '\u000b'.code
                    offset = -1
                }
                // From here on, the key is 17 and stage 0, so any later chunk goes through the
                // branch that breaks out once the second source ends.
                key = 17
                offset++
                chunk = source.substring(offset, offset + chunkLength)
                stage = 0
            }
        }
        table as Array<String>
    }

    @Composable
    operator fun invoke(scope: RowScope) {
        // The text is remembered, so it survives recomposition. The onValueChange lambda below is
        // the only writer.
        var textState by remember { mutableStateOf("") }
        Column(Modifier, Arrangement.Top, Alignment.Start) {
            // Live text preview
            Input(textState, onValueChange = { textState = it }, label = strings[4], placeholder = strings[11])
            // The spacer is 0.75 unit tall and separates the field from its preview.
            Spacer(Modifier.height(getUnit(0.75)))

            // The preview is strings[9] followed by the typed text. ifEmpty puts strings[6] in its
            // place while nothing has been typed.
            SecondaryText(strings[9] + textState.ifEmpty { strings[6] })

        }
    }

    private fun prepare(value: String): CharArray {
        val chars = value.toCharArray()
        // A one-char chunk is first XORed with 0x59.
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x59).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (position in chars.indices) {
            // Worked number: at position 4 with key 122, the mask is 121 and 122 xor 121 = 3, so
            // that char is XORed with 3.
            val mask = when (position % 7) {
                0 -> 8
                1 -> 63
                2 -> 119
                3 -> 77
                4 -> 121
                5 -> 120
                else -> 89
            }
            chars[position] = (chars[position].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
