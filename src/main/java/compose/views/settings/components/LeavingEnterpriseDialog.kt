/*
 * Shows the confirmation dialog for leaving an enterprise organisation. On confirm, a coroutine
 * launched on the enterprise config manager signs out of the given account, if any, and then
 * leaves the organisation. The texts are looked up by index in two tables decoded at file load by
 * decodeStringTable. That function splits each blob into parts and passes each part to
 * decodeString with the blob's key, a shared mask and a seven-entry table.
 */
package compose.views.settings.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.accounts.ToolboxEnterpriseAccount
import com.jetbrains.toolbox.accounts.ToolboxEnterpriseAccountProvider
import com.jetbrains.toolbox.accounts.enterprise
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalEnterpriseConfigManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.enterprise.EnterpriseConfigManager
import compose.components.Dialog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import org.tinylog.kotlin.Logger
import org.xnap.commons.i18n.I18n

// Text used by the dialog is stored encoded and decoded once when the file is loaded.
private val decodedStrings: Array<String> = decodeStringTable(
    listOf(Triple("", 6, 33), Triple("", 20, 94)),
    10,
    0x69,
    intArrayOf(3, 104, 115, 104, 102, 80, 105)
)

/**
 * This table holds the log message written when leaving fails.
 */
private val leaveTaskStrings: Array<String> = decodeStringTable(
    listOf(Triple("", 25, 64)),
    2,
    0x1b,
    intArrayOf(20, 23, 75, 31, 41, 46, 27)
)

@Composable
fun LeavingEnterpriseDialog(primary: ToolboxEnterpriseAccount? = null, onDismissAction: (analyticsEventGenerator: EventGenerator) -> Unit) {
    val enterpriseConfigManager: EnterpriseConfigManager = LocalEnterpriseConfigManager.current
    val enterpriseAccountProvider: ToolboxEnterpriseAccountProvider = LocalAccountManager.current.enterprise
    val i18n: I18n = LocalI18n.current
    val title: String = i18n.tr(decodedStrings[2])
    val message: String = i18n.tr(decodedStrings[5])
    Dialog(
        title = title,
        message = message,
        onConfirm = {
            enterpriseConfigManager.launch {
                try {
                    // With no account passed, the logout is skipped, but leaving the organisation
                    // still runs.
                    if (primary != null) {
                        enterpriseAccountProvider.logout(primary.id)
                    }
                    enterpriseConfigManager.leaveOrganization()
                } catch (e: CancellationException) {
                    throw e
                } catch (th: Throwable) {
                    Logger.error(th, leaveTaskStrings[0])
                } finally {
                    // finally passes the event generator that onConfirm received to the dismiss
                    // action. The dialog is therefore closed after success, failure and
                    // cancellation alike.
                    onDismissAction.invoke(it)
                }
            }
        },
        dismissText = i18n.tr(decodedStrings[8]),
        confirmText = i18n.tr(decodedStrings[0]),
        onDismiss = onDismissAction
    )
}

/**
 * Splits each encoded blob into length-prefixed parts (the first part's length is given)
 * and decodes every part with the blob's key.
 */
private fun decodeStringTable(parts: List<Triple<String, Int, Int>>, count: Int, mask: Int, table: IntArray): Array<String> {
    if (parts.all { it.first.isEmpty() }) return Array(count) { "" }
    val result = arrayOfNulls<String>(count)
    var index = 0
    for ((blob, firstLength, key) in parts) {
        var partLength = firstLength
        // Here offset starts at 0 and moves past the length char after reading it. With first
        // length 6, the first part covers 0..5, the char at 6 gives the next length, and the next
        // part begins at 7.
        var offset = 0
        while (true) {
            result[index++] = decodeString(key, mask, table, blob.substring(offset, offset + partLength))
            offset += partLength
            if (offset >= blob.length) {
                break
            }
            partLength = blob[offset].code
            offset++
        }
    }
    @Suppress("UNCHECKED_CAST")
    return result as Array<String>
}

private fun decodeString(key: Int, mask: Int, table: IntArray, encoded: String): String {
    val chars = encoded.toCharArray()
    // Only a one-char part has its char XORed with mask before the main pass.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor mask).toChar()
    }
    for (i in chars.indices) {
        // For example, with key 33 and the first table, the char at index 9 uses 33 xor table[2],
        // which is 33 xor 115.
        chars[i] = (chars[i].code xor (key xor table[i % 7])).toChar()
    }
    return String(chars).intern()
}
