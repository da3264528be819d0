/*
 * Turns a click on an installed tool's menu into an action chosen by the item's position.
 * Depending on the position, it opens the settings, what's-new or versions screen, calls the
 * uninstall callback, or starts a rollback, activate, skip, update or downgrade coroutine on
 * applicationManager. After the action starts, the position indexes the ids table in the
 * companion. If that id maps to event data, the menu's counter event is sent with it.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.analytics.SelectedItem
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.navigation.Navigator
import kotlinx.coroutines.launch
import navigation.Screen

/**
 * Implements (Int) -> Unit, so an instance can be passed straight to a menu as its click callback.
 * All dependencies are fixed at construction, so one instance serves one entry.
 */
internal class InstalledToolMenuClickListener(
    private val applicationManager: ApplicationManager,
    private val statisticsManager: StatisticsManager,
    private val navigator: Navigator,
    private val entry: ApplicationManagerModelLocalEntryModel,
    private val onUninstalling: (ToolUninstallInfo) -> Unit,
    private val event: Counters.UI,
    private val eventData: EventData,
) : (Int) -> Unit {

    // Items are told apart by their position in the id table.
    override fun invoke(position: Int) {
        // Positions 0, 4, 5 and 7 act at once, by navigating or calling the callback. The others
        // launch a coroutine and return right away, so the event below is sent before those
        // actions finish. Positions outside 0..9 do nothing here but still reach the ids lookup.
        when (position) {
            0 -> {
                // Settings and what's-new each log their own open event as well as the generic
                // menu event sent after the when.
                statisticsManager.event(
                    event = Counters.UI.ToolSettings,
                    data = EventAction.open + EventGenerator.mouse,
                )
                // installedViaLink falls back to false when the entry has no settings.
                navigator.navigate(
                    Screen.InstalledToolSettings(
                        idAndChannel = ApplicationIdAndChannel(
                            applicationId = entry.feedItem.applicationType,
                            channelId = entry.channelId
                        ),
                        installedViaLink = entry.settings?.installedViaLink ?: false,
                    )
                )
            }

            1 -> applicationManager.launch {
                RollbackApplicationAction(applicationManager, entry).rollback()
            }

            2 -> applicationManager.launch {
                ActivateApplicationAction(applicationManager, entry).activate()
            }

            3 -> applicationManager.launch {
                SkipDefaultUpdateAction(applicationManager, entry).skip()
            }

            4 -> {
                onUninstalling(
                    ToolUninstallInfo(
                        entry.feedItem.name, entry.feedItem.applicationType, entry.channelId
                    )
                )
            }

            5 -> {
                val feedItem = entry.feedItem
                statisticsManager.whatsNew(
                    action = EventAction.open,
                    generator = EventGenerator.mouse,
                    feedItem = feedItem,
                    eventSource = EventSource.toolTab,
                )
                navigator.navigate(
                    Screen.WhatsNewInInstalledTool(
                        feedItem, ApplicationIdAndChannel(
                            applicationId = feedItem.applicationType, channelId = entry.channelId
                        ), entry.isDetected, entry.settings?.installedViaLink ?: false
                    )
                )
            }

            6 -> applicationManager.launch {
                applicationManager.updateApplication(
                    applicationType = entry.feedItem.applicationType, channelId = entry.channelId
                )
            }

            7 -> {
                navigator.navigate(
                    Screen.ToolVersions(
                        entry.feedItem.applicationType, entry.feedItem.name
                    )
                )
            }

            8 -> applicationManager.launch {
                UpdateApplicationAction(applicationManager, entry).update()
            }

            9 -> applicationManager.launch {
                applicationManager.downgradeApplication(
                    applicationType = entry.feedItem.applicationType, channelId = entry.channelId
                )
            }
        }
        // Runs for every position. An index outside 0..10 throws here, after any action above has
        // already started. An id that maps to null sends no event.
        SelectedItem.mapValueToEventData(ids[position])?.let {
            statisticsManager.event(
                event = event, data = eventData + EventAction.action + it
            )
        }
    }
    companion object {
        // Menu item ids, decoded from the packed tables below.
        internal val ids = buildStringTable().requireNoNulls()

        private fun toXorChars(str: String): CharArray {
            val chrList = str.toCharArray()
            if (chrList.size < 2) {
                // Chunks of a single char get an extra xor with 27 before the common decode.
                chrList[0] = (27 xor chrList[0].code).toChar()
            }
            return chrList
        }

        private fun decodeString(i: Int, cArr: CharArray): String {
            val length = cArr.size
            for (i2 in 0 until length) {
                // The mask repeats every seven chars, so index 7 uses the same constant as index
                // 0. Each constant is then xored with the table's key.
                val b = when (i2 % 7) {
                    0 -> 101
                    1 -> 3
                    2 -> 46
                    3 -> 112
                    4 -> 87
                    5 -> 70
                    else -> 27
                }
                cArr[i2] = (cArr[i2].code xor (i xor b)).toChar()
            }
            // Interned so that equal ids share one instance.
            return String(cArr).intern()
        }

        // Each packed table is a chain of chunks; the char after a chunk gives the next chunk's length.
        private fun buildStringTable(): Array<String?> {
            // i is the next free slot and position is 0 for the first table, 1 for the second.
            // what is the cursor, atPos holds the current chunk length as a char code, and xorKey
            // is the current table's key.
            var i = 0
            var position = 0
            var what = -1
            var what2 = ""
            val stringTable = arrayOfNulls<String>(11)
            // With no packed content, every slot becomes an empty string, so requireNoNulls still
            // passes.
            if (what2.isEmpty()) return stringTable.apply { fill("") }
            var length = what2.length
            var atPos = '\b'
            var xorKey = 32
            while (true) {
                // Steps past the length char, or from -1 to 0 at a table's start, to reach the
                // chunk's first char.
                what++
                val str: String =
                    decodeString(xorKey, toXorChars(what2.substring(what, what + atPos.code)))
                if (position != 0) {
                    stringTable[i++] = str
                    what += atPos.code
                    if (what < length) {
                        atPos = what2[what]
                    } else {
                        // The end of the second table ends the build. More than 11 chunks in total
                        // would overflow stringTable.
                        return stringTable
                    }
                } else {
                    stringTable[i++] = str
                    what += atPos.code
                    if (what < length) {
                        atPos = what2[what]
                    } else {
                        // The first table is used up, so the cursor resets and the build moves to
                        // the second table, with its own first chunk length and key.
                        what = -1
                        position = 1
                        length = "".length
                        atPos = '\t'
                        what2 = ""
                        xorKey = 44
                    }
                }
            }
        }
    }
}
