/*
 * Renders a two-tab settings screen. The first tab shows SettingsPageContent, and the account,
 * update, shell-script, proxy, statistics and expansion values are passed straight through to it.
 * The second tab shows AboutPageContent with its own horizontal padding. selectedTabState holds
 * the current tab: its ordinal picks the tab that opens first, and the switch callback rewrites it
 * before sending an open event to StatisticsManager. Tab titles come from a companion string table
 * that is built once at class load, so indices into that table must match the order in which
 * segments are appended.
 */
package compose.views.settings

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.Tab
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.TabSwitch
import compose.components.TabSwitchItemTitleImpl
import compose.components.defaultTabSwitchContentPadding
import org.xnap.commons.i18n.I18n
import unnamed.APP_HORIZONTAL_PADDING

internal class SettingsTabsContent(
    private val i18n: I18n,
    private val revealAccountField: Boolean,
    private val loginCanceledState: MutableState<Boolean>,
    private val accountManager: AccountManager,
    private val updates: UpdateInfo,
    private val revealShellScriptsField: Boolean,
    private val revealProxyField: Boolean,
    private val statisticsManager: StatisticsManager,
    private val toolsExpandedState: MutableState<Boolean>,
    private val proxyExpandedState: MutableState<Boolean>,
    private val selectedTabState: MutableState<SettingsTabs>
) {
    @Composable
    operator fun invoke() {
        // The order of this list must match the SettingsTabs ordinals, because the selected index
        // is compared with ordinals in both directions.
        TabSwitch(
            listOf(
                TabSwitchItemTitleImpl(
                    i18n.tr(strings[3])
                ) {
                    SettingsPageContent(
                        revealAccountField,
                        loginCanceledState,
                        accountManager,
                        updates,
                        revealShellScriptsField,
                        revealProxyField,
                        statisticsManager,
                        toolsExpandedState,
                        proxyExpandedState
                    )
                },
                TabSwitchItemTitleImpl(
                    i18n.tr(strings[1]),
                    contentPadding = PaddingValues(
                        start = APP_HORIZONTAL_PADDING,
                        top = defaultTabSwitchContentPadding.calculateTopPadding(),
                        end = APP_HORIZONTAL_PADDING,
                        bottom = defaultTabSwitchContentPadding.calculateBottomPadding()
                    )
                ) { AboutPageContent(updates, i18n, statisticsManager) }
            ),
            selectedTabState.value.ordinal
        ) { index, generator ->
            selectedTabState.value = SettingsTabs.values().first { value -> value.ordinal == index }
            // Every value other than Settings is reported as Tab.about.
            val tab = if (selectedTabState.value == SettingsTabs.Settings) Tab.settings else Tab.about
            // The action is built by combining open, the generator that TabSwitch passes in, and
            // the tab chosen above.
            statisticsManager.event(Counters.UI.SelfSettings, EventAction.open + generator + tab)
        }
    }

    private companion object Strings {
        // Tab titles are stored encrypted and decoded once when the class is loaded.
        val strings: Array<String> = ArrayList<String>(4).also {
            // Entries are appended in call order, so each index in strings depends on how many
            // entries the earlier segments produced.
            decodeSegment("", '\u0013'.code, 79, it)
            decodeSegment("", '\u0010'.code, 15, it)
        }.toTypedArray()

        // Each chunk after the first is preceded by a char holding its length.
        private fun decodeSegment(encoded: String, firstLength: Int, seed: Int, into: MutableList<String>) {
            // Empty input still appends two entries, so later indices keep their positions.
            if (encoded.isEmpty()) return repeat(2) { into += "" }
            // Starts at -1 because the loop increments first, and that same increment later skips
            // each length char. For example, with firstLength 3 it reads chars 0 to 2, the char at
            // 3 gives the next length L, and the next chunk runs from 4 to 4+L.
            var offset = -1
            var length = firstLength
            while (true) {
                offset++
                into += decode(seed, chars(encoded.substring(offset, offset + length)))
                offset += length
                // The loop stops only when offset reaches the end, so the input has to end right
                // after a chunk.
                if (offset >= encoded.length) {
                    break
                }
                length = encoded[offset].code
            }
        }

        private fun chars(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                // Single-character chunks get an extra XOR with 0x5d before the shared decode.
                chars[0] = (chars[0].code xor 0x5d).toChar()
            }
            return chars
        }

        private fun decode(seed: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // The key repeats every 7 characters and is combined with the seed, so each char
                // is XORed with seed xor key. For example, seed 79 at index 0 uses 79 xor 7 = 72.
                val key = when (index % 7) {
                    0 -> 7
                    1 -> 68
                    2 -> 127
                    3 -> 56
                    4 -> 60
                    5 -> 108
                    else -> 93
                }
                chars[index] = (chars[index].code xor (seed xor key)).toChar()
            }
            // intern returns the pooled instance, so equal decoded titles share one String.
            return String(chars).intern()
        }
    }
}
