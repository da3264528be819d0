/*
 * Shows an avatar beside two editable fields for a name and an email, prefilled from the active
 * account. Labels and fallbacks are read by index from a string table decoded once into strings.
 * Edits live only in remembered state and update the avatar as the user types.
 */
package compose.views

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.jetbrains.toolbox.accounts.jba
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalSettingsManager

import compose.components.Avatar

import jewel.Input
import jewel.Label
import jewel.unit

internal object AvatarWithNameAndEmail {

    // Strings are stored xor-encoded and decoded once when the object is first used.
    private val strings: Array<String> = decodeStrings()

    /**
     * Reads two packed blocks, each a run of segments in which every segment after the first is
     * preceded by a char whose code is its length. Each block has a fixed first length and key,
     * and the decoded segments fill 21 slots in order.
     */
    private fun decodeStrings(): Array<String> {
        val decoded = arrayOfNulls<String>(21)
        var count = 0
        var data = ""
        // An empty first block returns 21 empty strings, so the indexes used below stay in range.
        if (data.isEmpty()) return Array(21) { "" }
        var length = data.length
        var chunkLength = 11
        var offset = -1
        var key = 27
        var secondBlock = false
        while (true) {
            // offset starts at -1 and steps past the length char before each read. With a first
            // length of 11, the segment is chars 0 to 10 and the next length is at index 11.
            offset++
            decoded[count++] = decode(key, toChars(data.substring(offset, offset + chunkLength)))
            offset += chunkLength
            if (offset < length) {
                chunkLength = data[offset].code
                continue
            }
            // When the first block runs out, the loop switches once to the second block with its
            // own length and key. Running out of the second block ends the loop.
            if (secondBlock) {
                break
            }
            data = ""
            length = data.length
            chunkLength = 'J'.code
            offset = -1
            key = 123
            secondBlock = true
        }
        @Suppress("UNCHECKED_CAST")
        return decoded as Array<String>
    }

    private fun toChars(text: String): CharArray {
        val chars = text.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x2c).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            // The mask cycles with position, so index 9 uses 9 % 7 = 2. Each char is XORed with
            // key xor mask.
            val mask = when (index % 7) {
                0 -> 73
                1 -> 59
                2 -> 22
                3 -> 85
                4 -> 62
                5 -> 39
                else -> 44
            }
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }

    @Composable
    operator fun invoke(
        rowScope: RowScope
    ) {
        val jba = LocalAccountManager.current.jba
        val settings = LocalSettingsManager.current.settings.value
        // Matches the account id against the active id in settings. When nothing matches, the
        // defaults come from the table.
        val activeAccount = jba.accounts.value.filter { it.id == settings.jba.active }.firstOrNull()

        val defaultName = if (activeAccount == null) strings[20] else activeAccount.fullName?.trim() ?: strings[11]

        val defaultEmail = if (activeAccount == null) strings[12] else activeAccount.email ?: strings[2]

        // remember has no keys, so the fields keep the user's edits and do not follow a later
        // account switch.
        var name by remember {
            mutableStateOf(defaultName)
        }
        var email by remember {
            mutableStateOf(defaultEmail)
        }

        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Empty fields fall back to the defaults here, so the avatar always gets a name and an
            // email.
            Avatar(
                name = name.ifEmpty { defaultName },
                email = email.ifEmpty { defaultEmail }
            )

            Spacer(
                modifier = Modifier.width(2.unit)
            )
            Column {
                Row {
                    Label(
                        text = strings[3],
                        modifier = Modifier.alignByBaseline()
                    )

                    Spacer(
                        modifier = Modifier.width(0.5.unit)
                    )
                    Input(
                        value = name,
                        modifier = Modifier.alignByBaseline().width(220.dp),
                        onValueChange = { name = it },
                        placeholder = defaultName
                    )
                }

                Spacer(
                    modifier = Modifier.height(0.5.unit)
                )

                Row {
                    Label(
                        text = strings[5],
                        modifier = Modifier.alignByBaseline()
                    )

                    Spacer(
                        modifier = Modifier.width(0.5.unit)
                    )
                    Input(
                        value = email,
                        modifier = Modifier.alignByBaseline().width(220.dp),
                        onValueChange = { email = it },
                        placeholder = defaultEmail
                    )
                }
            }
        }
    }
}
