/*
 * Builds the card for this program. The header and the image description come from decoded string
 * tables. The subheader shows the build version with a copy button that fades in while the pointer
 * is over the card. The action button opens the log file, and a release-notes link appears when an
 * update with notes is available. The three tables are decoded once at file load by decodeTable,
 * which slices each segment into chunks and passes every chunk to decodeString.
 */
package compose.views.settings.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.material.MaterialTheme
import androidx.compose.foundation.layout.size
import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.i18n.tra
import components.COPY_BUTTON_SIZE
import components.CopyToClipboardButton
import compose.components.WhatsNewInAppLink
import compose.components.decorations.FadeInOut
import compose.components.decorations.SecondaryText
import compose.components.layout.Card
import jewel.Button
import jewel.unit

// Decodes one stored string: single chars get an extra XOR, then every char is XORed with the seed and a 7-entry key.
private fun decodeString(seed: Int, encoded: String, keys: IntArray): String {
    val chars = encoded.toCharArray()
    if (chars.size < 2) {
        // A one-char string is XORed with keys[6] first, so its only char ends up XORed with
        // keys[6] and then with seed xor keys[0].
        chars[0] = (chars[0].code xor keys[6]).toChar()
    }
    for (i in chars.indices) {
        // For example, with seed 66 and the app-card key table, the char at index 8 uses 66 xor
        // keys[1], which is 66 xor 84.
        chars[i] = (chars[i].code xor (seed xor keys[i % 7])).toChar()
    }
    return String(chars).intern()
}

// Each segment is (data, length of the first chunk, seed); every following chunk's length is the char right after the previous chunk.
@Suppress("UNCHECKED_CAST")
private fun decodeTable(size: Int, keys: IntArray, vararg segments: Triple<String, Int, Int>): Array<String> {
    // Decoding is skipped only when the data of every segment is empty; in that case the table
    // holds size blank entries.
    if (segments.all { it.first.isEmpty() }) return Array(size) { "" }
    val result = arrayOfNulls<String>(size)
    var index = 0
    // Segments fill the result in order, so index continues from the previous segment's last slot.
    // With first length 10, position 0..9 is the first chunk, the char at 10 gives the next
    // length, and the next chunk starts at 11.
    for ((data, firstLength, seed) in segments) {
        var chunkLength = firstLength
        var position = -1
        while (true) {
            position++
            result[index++] = decodeString(seed, data.substring(position, position + chunkLength), keys)
            position += chunkLength
            if (position >= data.length) {
                break
            }
            chunkLength = data[position].code
        }
    }
    return result as Array<String>
}

/**
 * Eight entries come from two segments, each with its own seed and first length; both segments
 * share one key table.
 */
private val appCardStrings: Array<String> = decodeTable(
    8,
    intArrayOf(6, 84, 104, 123, 75, 69, 25),
    Triple("", 10, 66),
    Triple("", 28, 126)
)

private val imageStrings: Array<String> = decodeTable(
    4,
    intArrayOf(63, 95, 96, 96, 123, 45, 113),
    Triple("", 11, 102),
    Triple("", 7, 107)
)

private val buttonStrings: Array<String> = decodeTable(
    3,
    intArrayOf(17, 32, 84, 54, 114, 49, 6),
    Triple("", 10, 44)
)

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun AppCard(
    updates: UpdateInfo
) {
    val osIntegration = LocalOsIntegration.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current

    val hoverState = remember { mutableStateOf(false) }
    // Both handlers return false, so the move event is not consumed and passes on. They are
    // remembered per hoverState, so the modifier gets the same lambdas on every recomposition.
    val onExit = remember(hoverState) { { hoverState.value = false; false } }
    val onEnter = remember(hoverState) { { hoverState.value = true; false } }
    val mouseFilter = Modifier.pointerMoveFilter(onEnter = onEnter, onExit = onExit)

    Card(
        header = appCardStrings[2],
        modifier = mouseFilter,
        subheader = {
            Row(
                modifier = Modifier.heightIn(min = COPY_BUTTON_SIZE),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                SecondaryText(Build.version)
                Spacer(modifier = Modifier.width(0.5.unit))
                FadeInOut(visible = hoverState.value) {
                    CopyToClipboardButton(textToCopy = Build.version)
                }
            }
        },
        image = {
            Image(
                painter = ColorPainter(MaterialTheme.colors.primary), // placeholder art: one solid square
                modifier = Modifier.size(6.unit),
                contentDescription = i18n.tra(imageStrings[3], imageStrings[2] to imageStrings[0])
            )
        },
        actionButtons = {
            Button(
                onClick = osIntegration.openLogFileClick(statisticsManager),
                text = i18n.tr(buttonStrings[2])
            )
        },
        content = {
            if (updates.updateAvailable && updates.whats_new != null) {
                WhatsNewInAppLink(updates)
            }
        }
    )
}
