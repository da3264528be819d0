/*
 * Shows a dialog that asks the user to confirm removing an installed tool, and takes its text keys
 * from a table of strings built once when the class loads. decodeStrings cuts the packed sources
 * into length-prefixed chunks and passes each chunk through toCharArrayMasked and then
 * decodeString. The dialog reads fixed indices of the table as keys for i18n.tr. On confirm, the
 * uninstall starts in a coroutine, a statistics event is sent, and the caller's onConfirm runs. On
 * dismiss, only the cancel event and onCancel run. Nothing is composed while uninstallInfo is
 * null.
 */
package compose.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.Notification
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import kotlinx.coroutines.launch

/**
 * Built once, at class load. The dialog reads only entries 1, 2, 3, 4, 6, 8 and 10.
 */
private val decodedStrings: Array<String> = decodeStrings()

// Splits two encoded sources into length-prefixed chunks and decodes each chunk.
private fun decodeStrings(): Array<String> {
    // Has room for fourteen results, and decodedLength is the next free slot. The source chunks
    // must not add up to more than fourteen.
    val decodedStrings = arrayOfNulls<String>(14)
    var decodedLength = 0
    var source = ""
    if (source.isEmpty()) return Array(14) { "" }
    var sourceLength = source.length
    var keyChar = 0x1c
    var key = 44
    var secondPart = false
    var i = -1
    while (true) {
        // The first chunk uses the starting length 0x1c (28), so it covers chars 0 to 27. Char 28
        // holds the next chunk's length, and that chunk starts at 29 because of this increment.
        i++
        val string = source.substring(i, i + keyChar)
        // Each chunk is masked first and then XORed, with the key of the source currently being
        // read.
        val value = decodeString(key, toCharArrayMasked(string))
        decodedStrings[decodedLength++] = value
        i += keyChar
        if (i < sourceLength) {
            keyChar = source[i].toInt()
            continue
        }
        // Returns only after the second source has been walked. After the first source, the loop
        // switches sources instead of returning.
        if (secondPart) {
            @Suppress("UNCHECKED_CAST")
            return decodedStrings as Array<String>
        }

        // Restarts the walk on the second source with the same starting length but key 53, so
        // decodedLength carries on from where the first source ended.
        source = ""
        sourceLength = source.length
        keyChar = 0x1c
        key = 53
        secondPart = true
        i = -1
    }
}

/**
 * Only a chunk of exactly one char is changed, by XOR with 0x4D. Longer chunks pass through
 * unchanged.
 */
private fun toCharArrayMasked(string: String): CharArray {
    val result = string.toCharArray()
    if (result.size < 2) {
        result[0] = (result[0].toInt() xor 0x4D).toChar()
    }
    return result
}

/**
 * XORs every char with key and with a value from a seven-step cycle picked by its index. For
 * example, index 8 takes 8 % 7 = 1, which selects 32. intern returns the pooled instance of the
 * result.
 */
private fun decodeString(key: Int, chars: CharArray): String {
    var i = 0
    while (i < chars.size) {
        val k = when (i % 7) {
            0 -> 94
            1 -> 32
            2 -> 47
            3 -> 21
            4 -> 104
            5 -> 110
            else -> 77
        }
        chars[i] = (k.toInt() xor key.toInt() xor chars[i].toInt()).toChar()
        i += 1
    }
    return String(chars).intern()
}

/**
 * The remove flag picks one of two sets of title, message and confirm keys, and both sets insert
 * uninstallInfo.name into the title. The dismiss text is the same in both cases.
 */
@Composable
fun UninstallToolDialog(
    uninstallInfo: ToolUninstallInfo? = null,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
) {
    val applicationManager = LocalApplicationManager.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current

    if (uninstallInfo != null) {
        Dialog(
            title = if (uninstallInfo.remove) i18n.tr(decodedStrings[3], uninstallInfo.name) else i18n.tr(decodedStrings[6], uninstallInfo.name),
            message = if (uninstallInfo.remove) i18n.tr(decodedStrings[2]) else i18n.tr(decodedStrings[10]),
            confirmText = if (uninstallInfo.remove) i18n.tr(decodedStrings[8]) else i18n.tr(decodedStrings[1]),
            onConfirm = { _ ->
                applicationManager.launch {
                    // Started with launch on applicationManager, so the statistics event and
                    // onConfirm below run without waiting for the uninstall to finish.
                    applicationManager.uninstallApplication(
                        uninstallInfo.applicationType,
                        uninstallInfo.channelId
                    )
                }
                statisticsManager.event(
                    Counters.UI.Notifications,
                    uninstallInfo.eventGenerator + EventAction.ok + Notification.confirmUninstall
                )
                onConfirm()
            },
            dismissText = i18n.tr(decodedStrings[4]),
            onDismiss = { _ ->
                statisticsManager.event(
                    Counters.UI.Notifications,
                    uninstallInfo.eventGenerator + EventAction.cancel + Notification.confirmUninstall
                )

                onCancel()
            }
        )
    }
}
