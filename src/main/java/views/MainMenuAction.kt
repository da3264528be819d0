/*
 * Turns the position of a chosen main-menu item into an action: opening the settings screen
 * (optionally scrolled to the account or license field), starting an update check, opening a web
 * page, or hiding the window and exiting. Most branches first record a statistics event and then
 * act, often inside a coroutine started on the IO dispatcher of the injected scope. The companion
 * object builds a table of strings once, when it is first used, by splitting encoded blobs into
 * length-prefixed chunks and XOR-decoding each one. Entries 2 and 3 of that table supply the tool
 * and link data of the website event.
 */
package views

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.ApplicationWindow
import compose.navigation.Navigator
import compose.views.ExitGracefullyAction
import compose.views.settings.SettingsFields
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import navigation.Screen

/**
 * Implementing (Int) -> Unit lets an instance be passed directly as the menu's selection callback.
 */
internal class MainMenuAction(
    private val localScope: CoroutineScope,
    private val jba: JetBrainsAccountProvider,
    private val navigator: Navigator,
    private val applicationManager: ApplicationManager,
    private val statisticsManager: StatisticsManager,
    private val applicationWindow: ApplicationWindow,
    private val uriHandler: OSIntegrationManager
) : (Int) -> Unit {
    // The item ids are hidden strings, so the items are told apart by their position in menuActionKeys.
    override fun invoke(key: Int) {
        // Positions 1, 2 and 3, negative values and values above 9 fall through to the else branch
        // and do nothing.
        when (key) {
            0 -> {
                // The event and the navigation run in the same coroutine, so navigation starts
                // only after the event call returns.
                localScope.launch(Dispatchers.IO) {
                    statisticsManager.event(
                        event = Counters.UI.SettingsOpenCloudCertified,
                        data = EventAction.open + EventGenerator.mouse
                    )
                    navigator.navigate(Screen.Settings())
                }
            }
            4 -> {
                // The login event is recorded inside the block handed to jba.launch, while the
                // navigation below runs at once on the caller's thread without waiting for that
                // block.
                jba.launch {
                    statisticsManager.event(
                        event = Counters.UI.SettingsOpenCloudCertified,
                        data = EventAction.login
                    )
                }
                navigator.navigate(screen = Screen.Settings(scrollToField = SettingsFields.Account, navigateBackOnLogin = true))
            }
            6 -> {
                applicationManager.launch {
                    applicationManager.checkForUpdates()
                }
            }
            7 -> {
                // Works the same as position 0, but the settings screen scrolls to the license
                // field.
                localScope.launch(Dispatchers.IO) {
                    statisticsManager.event(
                        event = Counters.UI.SettingsOpenCloudCertified,
                        data = EventAction.open + EventGenerator.mouse
                    )
                    navigator.navigate(Screen.Settings(scrollToField = SettingsFields.License))
                }
            }
            // Works the same as position 0.
            5 -> {
                localScope.launch(Dispatchers.IO) {
                    statisticsManager.event(
                        event = Counters.UI.SettingsOpenCloudCertified,
                        data = EventAction.open + EventGenerator.mouse
                    )
                    navigator.navigate(Screen.Settings())
                }
            }
            8 -> {
                // This event is sent on the caller's thread before the URL is opened, tagged with
                // table entry 2 as the tool and entry 3 as the link.
                statisticsManager.event(
                    Counters.UI.ToolsOpenWebsite,
                    EventAction.open + EventGenerator.mouse + EventData.Tool(menuActionKeys[2]) + EventData.Link(
                        menuActionKeys[3]
                    )
                )
                localScope.launch(Dispatchers.IO) {
                    uriHandler.openUrl("https://toolbox.example/")
                }
            }
            9 -> {
                // The window is hidden immediately on the caller's thread, and the safe call skips
                // this if there is no window. The hide event and the exit action then run in a
                // coroutine on the scope's own dispatcher.
                applicationWindow.window?.isVisible = false
                localScope.launch {
                    statisticsManager.event(
                        Counters.UI.ToggleWindowToCloseByHotKey,
                        EventAction.hide
                    )
                    ExitGracefullyAction(statisticsManager)()
                }
            }
            else -> return
        }
    }

    companion object {
        private val menuActionKeys: Array<String> = decodeTable()

        // The keys are kept as two encoded blobs; each blob is a run of chunks,
        // every chunk after the first one prefixed by its length.
        private fun decodeTable(): Array<String> {
            // The capacity is fixed at 10, so more than ten chunks across all blobs would throw an
            // index error.
            val table = Array(10) { "" }
            var count = 0
            // Each triple holds a blob, the length of its first chunk and its decode key. count is
            // not reset, so entries from the second blob follow those of the first.
            for ((blob, firstLength, key) in listOf(Triple("", 7, 26), Triple("", 3, 105))) {
                // An empty blob ends decoding at once, which also skips any later blobs.
                if (blob.isEmpty()) return table
                var length = firstLength
                var position = 0
                while (true) {
                    // Example: with a first length of 7, the first chunk is positions 0 to 6.
                    // Position 7 then holds the next length as a char; if its code is 5, the next
                    // chunk is positions 8 to 12.
                    table[count++] = decode(key, unmask(blob.substring(position, position + length)))
                    position += length
                    // The loop stops only when a chunk ends exactly at or past the end of the
                    // blob. A length that runs past the end would make substring throw.
                    if (position >= blob.length) break
                    length = blob[position].code
                    position++
                }
            }
            return table
        }

        /**
         * Only a one-character chunk is changed here, by XOR with 0x4b; longer chunks are returned
         * as they are.
         */
        private fun unmask(chunk: String): CharArray {
            val chars = chunk.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x4b).toChar()
            }
            return chars
        }

        /**
         * Each char is XORed with key xor a mask chosen by index % 7, so the masks repeat every
         * seven chars. Example: index 8 gives 8 % 7 = 1 and mask 101, and with key 26 the char is
         * XORed with 26 xor 101 = 127.
         */
        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 38
                    1 -> 101
                    2 -> 121
                    3 -> 48
                    4 -> 1
                    5 -> 23
                    else -> 75
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            // intern makes equal decoded strings share one instance.
            return String(chars).intern()
        }
    }
}
