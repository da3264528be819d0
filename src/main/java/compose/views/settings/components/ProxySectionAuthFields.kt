/*
 * Builds the proxy login controls: a column with a username input bound to the current settings
 * and a masked password input bound to a separately held password state. Labels come from a string
 * table that is unpacked once at load and then translated. Edits go to the username and password
 * change handlers, which write through the settings manager.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.input.PasswordVisualTransformation
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings
import jewel.Input
import org.xnap.commons.i18n.I18n

// Strings are stored encrypted in two blocks of length-prefixed chunks, each block with its own key.
private val strings: Array<String> = run {
    val decoded = arrayOfNulls<String>(8)
    var count = 0
    var packed = ""
    if (packed.isEmpty()) return@run Array(8) { "" }
    var length = packed.length
    var chunkLength = 8
    // Starts at -1 because every pass increments first. The opening chunk then begins at 0, and
    // each later chunk begins just past its one-character length prefix.
    var offset = -1
    var key = 32
    var secondBlock = false
    while (true) {
        offset++
        decoded[count++] = decode(key, unmask(packed.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset < length) {
            // The character after a chunk holds the next chunk's length as its code. For example,
            // with length 8 the offset becomes 8, packed[8] gives the length, and the next pass
            // reads from 9.
            chunkLength = packed[offset].code
        } else if (!secondBlock) {
            packed = ""
            length = packed.length
            chunkLength = 28
            offset = -1
            key = 107
            secondBlock = true
        } else {
            break
        }
    }
    @Suppress("UNCHECKED_CAST")
    decoded as Array<String>
}

private fun unmask(value: String): CharArray {
    val chars = value.toCharArray()
    // Only a one-character chunk is altered, with its character XORed with 0x14; longer chunks
    // pass through unchanged.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x14).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask repeats every seven characters and is combined with the block key. For example,
        // key 32 at index 0 gives 32 xor 118 = 86.
        val mask = when (index % 7) {
            0 -> 118
            1 -> 6
            2 -> 86
            3 -> 110
            4 -> 88
            5 -> 66
            else -> 20
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

internal fun ProxySectionAuthFields(
    i18n: I18n,
    settings: State<SelfSettings>,
    settingsManager: SettingsManager,
    savedPassword: MutableState<String>
): @Composable RowScope.() -> Unit = {
    Column {
        Input(
            value = settings.value.proxy.auth.username,
            onValueChange = ProxySectionUsernameChanged(settingsManager),
            label = i18n.tr(strings[0])
        )
        Input(
            value = savedPassword.value,
            onValueChange = ProxySectionPasswordChanged(settingsManager, savedPassword),
            label = i18n.tr(strings[1]),
            visualTransformation = PasswordVisualTransformation()
        )
    }
}
