/*
 * Shows a test screen with a link button above an HTML view. The button's OpenHtmlFileAction
 * receives the OS integration, the current application window and a shared response state, and
 * whatever the action writes into that state is rendered below a one-unit spacer. The link label
 * is decoded once, when the file is initialised, by its own per-character XOR routine.
 */
package compose.views.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalOsIntegration
import components.layout.View
import compose.components.LinkButton
import compose.jewel.SimpleHtmlView
import jewel.unit

@Composable
fun TestWhatsNew() {
    // Remembered so the loaded HTML survives recomposition. It starts empty, so the view shows
    // nothing until the action sets it.
    val response = remember { mutableStateOf("") }
    val osIntegrationManager: OSIntegrationManager = LocalOsIntegration.current
    View {
        LinkButton(linkLabel, OpenHtmlFileAction(osIntegrationManager, response, LocalApplicationWindow.current))
        Spacer(modifier = Modifier.height(1.unit))

        SimpleHtmlView(response.value)
    }
}

// The link label is stored encrypted and decoded once on first use of this file.
private val linkLabel: String = decodeLinkLabel(7, linkLabelChars(""))

private fun linkLabelChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size == 1) {
        // Only a one-character input gets this extra XOR with 0x16.
        chars[0] = (chars[0].code xor 0x16).toChar()
    }
    return chars
}

private fun decodeLinkLabel(seed: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // Seed 7 is XORed with a key that repeats every seven characters. For example, index 0
        // uses 7 xor 33 = 38.
        val key = when (index % 7) {
            0 -> 33
            1 -> 78
            2 -> 56
            3 -> 49
            4 -> 107
            5 -> 76
            else -> 22
        }
        chars[index] = (chars[index].code xor (seed xor key)).toChar()
    }
    return String(chars).intern()
}
