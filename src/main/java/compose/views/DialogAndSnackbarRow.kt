/*
 * Shows a row with two buttons, one that opens a confirmation dialog and one that shows a test
 * snackbar. The dialog's visibility lives in remembered state, and the snackbar manager is read
 * from a composition local. All labels are read by index from a string table, which is built once
 * when the top-level property is first initialized.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.demo.LocalSnackbarManager
import compose.components.Dialog
import jewel.Button
import jewel.getUnit
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@OptIn(DelicateCoroutinesApi::class)
@Composable
internal fun RowScope.DialogAndSnackbarRow() {
    val snackbarManager = LocalSnackbarManager.current
    // The dialog's dismiss and confirm callbacks both reset this flag, and the next recomposition
    // then removes the dialog.
    var showDialog by remember { mutableStateOf(false) }

    if (showDialog) {
        Dialog(
            strings[8],
            strings[10],
            { showDialog = false },
            confirmText = strings[13],
            dismissText = strings[14],
            onDismiss = { showDialog = false }
        )
    }

    Row(horizontalArrangement = Arrangement.spacedBy(getUnit(2))) {
        Button(
            strings[12],
            onClick = { showDialog = true },
            enabled = true
        )

        Button(
            strings[7],
            onClick = {
                GlobalScope.launch {
                    // This runs in a GlobalScope coroutine, which is not cancelled when the row
                    // leaves composition.
                    snackbarManager.showSnackbar(SnackbarInfo.test())
                }
            },
            enabled = true
        )
    }
}

// Encoded text table, decoded once in two blocks with their own keys.
private val strings: Array<String> = decodeStringTable()

@Suppress("UNCHECKED_CAST")
private fun decodeStringTable(): Array<String> {
    // Both decodeChunks calls fill this one table, and the second starts at the index the first
    // returns. The cast at the end holds only if all 15 slots end up non-null.
    val table = arrayOfNulls<String>(15)
    val next = decodeChunks("", 28, 80, table, 0)
    decodeChunks("", 5, 118, table, next)
    return table as Array<String>
}

// Each chunk is preceded by a char holding its length; the first length is given.
private fun decodeChunks(blob: String, firstLength: Int, key: Int, table: Array<String?>, start: Int): Int {
    // When the blob is empty, every slot from start onward is filled with empty strings, and
    // table.size is returned.
    if (blob.isEmpty()) return table.size.also { table.fill("", start) }
    var next = start
    var length = firstLength
    var index = -1
    while (true) {
        index++
        table[next++] = decodeString(key, toXorChars(blob.substring(index, index + length)))
        index += length
        if (index >= blob.length) return next
        length = blob[index].code
    }
}

private fun toXorChars(value: String): CharArray {
    val chars = value.toCharArray()
    // Only one-character values get this extra XOR. Longer values pass through unchanged.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x7b).toChar()
    }
    return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask depends on the character's position modulo 7 and is XORed with key. As a
        // result, the same character is decoded differently at different positions.
        val mask = when (index % 7) {
            0 -> 114
            1 -> 119
            2 -> 106
            3 -> 41
            4 -> 24
            5 -> 104
            else -> 123
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
