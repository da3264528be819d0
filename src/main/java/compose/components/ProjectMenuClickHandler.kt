/*
 * Applies a project menu choice to the settings flow. The hide key marks the project hidden by its
 * full path. Any other key that names one of the entry's open items, and is not already the
 * default, stores that item's application type and channel as the project's default open item.
 * Both writes use MutableStateFlow.update, which applies the change to the latest settings value
 * and retries if another writer got there first. The companion decodes its two strings once.
 */
package compose.components

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.OpenItem
import com.jetbrains.toolbox.datamodel.SelfSettings

import kotlinx.coroutines.flow.update

/**
 * Implements (String) -> Unit so it can serve directly as a menu click listener; ProjectsList also
 * calls it with hideKey for the hide hotkey.
 */
internal class ProjectMenuClickHandler(
    private val settingsManager: SettingsManager,
    private val entry: ApplicationManagerModelProjectEntry
) : (String) -> Unit {
    override fun invoke(key: String) {
        // Hiding is checked first and returns at once, so a hide click never changes the default
        // open item.
        if (key == ProjectMenuClickHandler.hideKey) {
            (settingsManager.settings).update { old: SelfSettings -> old.markProjectHidden(entry.project.fullPath, true) }
            return
        }

        // A key that names no open item finds nothing and leaves the settings unchanged.
        val projectDefaultItem = entry.openItems.find { item: OpenItem -> item.key == key }

        // Skips the write when the chosen item is already the default, so a repeat choice causes
        // no settings update.
        if (projectDefaultItem != null && projectDefaultItem.key != entry.defaultOpenItemKey) {
            (settingsManager.settings).update { settings: SelfSettings -> settings.setProjectDefaultOpenItem(entry.project.fullPath, ApplicationIdAndChannel(projectDefaultItem.applicationType, projectDefaultItem.channelId)) }
        }
    }

    companion object {
        /**
         * Decoded once when the companion loads; hideKey takes the second entry.
         */
        private val strings = unpackStrings()

        // Menu key that hides the project instead of selecting an open item
        internal val hideKey = strings[1]

        // Strings are stored XOR-encoded as length-prefixed chunks and decoded once
        @Suppress("UNCHECKED_CAST")
        private fun unpackStrings(): Array<String> {
            val packed = ""
            if (packed.isEmpty()) return Array(2) { "" }
            val result = arrayOfNulls<String>(2)
            var count = 0
            // The first chunk is 4 chars long. Trace: index goes from -1 to 0, chars 0..3 are
            // decoded, and index moves to 4. The code of the char at 4 gives the next length n, so
            // the next chunk is chars 5..4+n. The result array has room for two strings.
            var chunkLength = 4
            var index = -1
            while (true) {
                index++
                result[count++] = decode(34, unmask(packed.substring(index, index + chunkLength)))
                index += chunkLength
                if (index >= packed.length) {
                    break
                }
                chunkLength = packed[index].code
            }
            return result as Array<String>
        }

        private fun unmask(text: String): CharArray {
            val chars = text.toCharArray()
            // Only a chunk shorter than two chars gets its first char XORed with a constant before
            // decode.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x37).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            // Works in place with key 34 from the caller and a mask that repeats every seven
            // chars.
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 81
                    1 -> 20
                    2 -> 73
                    3 -> 63
                    4 -> 13
                    5 -> 73
                    else -> 55
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
