/*
 * Handles a confirmed delete of one application's leftover directories: it records a statistics
 * event, logs the affected paths, starts the removal as a coroutine on the disk-usage manager,
 * then clears the confirmation state. The companion builds four strings once, when the class
 * loads. Invoke reads three of them: an event data key, a log prefix and a path separator. Each
 * string is XOR-decoded by decryptString from length-prefixed segments, after toDecodeChars
 * adjusts any single-character segment.
 */
package compose.views

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.launch
import org.tinylog.kotlin.Logger

/**
 * Implements (EventGenerator) -> Unit, so an instance can be passed wherever such a callback is
 * expected; every input is fixed at construction.
 */
class DeleteLeftoverEventHandler(
        private val statisticsManager: StatisticsManager,
        private val application: LeftoverIDEDirectoryInfo.Companion.Application,
        private val infos: List<LeftoverIDEDirectoryInfo>,
        private val diskUsageManager: ApplicationDiskUsage,
        private val confirmDeleteState: MutableState<LeftoverIDEDirectoryInfo.Companion.Application?>
) : (EventGenerator) -> Unit {
    override fun invoke(generator: EventGenerator) {
        // Records the delete with the application's tool type, and stores the version under the
        // key resourceKeys[0].
        statisticsManager.event(
                Counters.UI.LeftoverIDEDirectories,
                EventAction.delete + EventGenerator.mouse + EventData.Tool(application.applicationType) + EventData(
                        resourceKeys[0] to application.version
                )
        )
        // DirectoryPathLabel maps each entry to its path, and resourceKeys[3] joins the paths; the
        // log line is written before removal starts.
        Logger.info(resourceKeys[1] + infos.joinToString(resourceKeys[3], transform = DirectoryPathLabel))
        // launch returns at once, and the removal runs later in diskUsageManager's scope, so the
        // next line runs before any directory is gone.
        diskUsageManager.launch(block = RemoveLeftoverDirsAction(diskUsageManager, infos))
        // Null means no application is awaiting delete confirmation for anything reading this
        // state.
        confirmDeleteState.value = null
    }

    companion object {
        /**
         * Filled once by init with four decoded strings that invoke reads by index.
         */
        private val resourceKeys: Array<String>

        init {
            // Each decoded segment goes into the next slot through index, in order.
            val destination = arrayOfNulls<String>(4)
            var index = 0
            var resourceString = ""
            var maxSize = resourceString.length
            // Length of the first segment; each later length is the code of the character just
            // before its segment.
            var separator = 7
            var i = -1
            // When the first block has zero length, the run block fills every slot with an empty
            // string and the loop body never runs.
            loop3@ while (maxSize > 0 || run { destination.fill(""); false }) {
                var mask = 65
                i++
                var separatedChars = resourceString.substring(i, i + separator)
                var idx = -1
                // An idx of -1 marks the first block, decoded with key 65; after the switch to the
                // second block, idx 0 and key 77 are used.
                while (true) {
                    val decrypted = decryptString(mask, toDecodeChars(separatedChars))
                    when (idx) {
                        0 -> {
                            destination[index++] = decrypted
                            i += separator
                            // Reading the length at i and then incrementing i makes the next
                            // segment start just after its length character.
                            if (i < maxSize) {
                                separator = resourceString[i].code
                            } else {
                                break@loop3
                            }
                        }
                        else -> {
                            destination[index++] = decrypted
                            i += separator
                            if (i < maxSize) {
                                separator = resourceString[i].code
                                continue@loop3
                            }
                            // continue with the second encoded block, which uses another key
                            resourceString = ""
                            maxSize = resourceString.length
                            separator = 2
                            i = -1
                        }
                    }
                    // Every segment of the second block is decoded with this key.
                    mask = 77
                    i++
                    separatedChars = resourceString.substring(i, i + separator)
                    idx = 0
                }
            }
            resourceKeys = destination as Array<String>
        }

        private fun toDecodeChars(str: String): CharArray {
            val chars = str.toCharArray()

            // Only a one-character input gets this extra XOR with 38; longer inputs are returned
            // unchanged.
            if (chars.size < 2) {
                chars[0] = chars[0].code.xor(38).toChar()
            }

            return chars
        }

        /**
         * XORs each char in place with key XOR a mask that repeats every seven positions; for
         * example, key 65 at position 0 gives 65 xor 47 = 110. Returns the interned string.
         */
        private fun decryptString(key: Int, chars: CharArray): String {
            val size = chars.size
            var index = 0

            while (index < size) {
                val current = chars[index]

                var mask: Int
                val position = index % 7

                if (position == 0) {
                    mask = 47
                } else
                if (position == 1) {
                    mask = 92
                } else
                if (position == 2) {
                    mask = 116
                } else
                if (position == 3) {
                    mask = 84
                } else
                if (position == 4) {
                    mask = 37
                } else
                if (position == 5) {
                    mask = 31
                } else {
                    mask = 38
                }

                chars[index] = current.code.xor(key.xor(mask)).toChar()
                index += 1
            }

            return String(chars).intern()
        }
    }
}
