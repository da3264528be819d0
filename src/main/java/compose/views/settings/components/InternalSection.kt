/*
 * Renders a collapsible internal settings section with a graphics API selector, several boolean
 * toggles and three link buttons. Managers, the account list and the settings come from
 * composition locals, and collectAsState recomposes the section whenever accounts or settings
 * change. Each control writes back by copying the settings object inside update on
 * settingsManager.settings. Labels come from string tables that the private decode helpers build
 * once, when the file is loaded, and they are read at fixed indices. The staging toggle appears
 * only for matching accounts, and changing it also launches an applications list refresh.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.jetbrains.toolbox.accounts.jba
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventSection
import com.jetbrains.toolbox.datamodel.GraphicsApi
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalSnackbarManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager

import compose.components.LinkButton
import compose.components.form.BooleanPreference
import compose.components.form.CollapsibleSection
import compose.components.form.Field
import compose.components.form.defaultFieldPaddings

import jewel.DropdownItem
import jewel.Label
import jewel.Select
import jewel.getUnit

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import compose.navigation.openInternalPage
import navigation.LocalNavigator

import unnamed.WARNING_TEXT_COLOR

// Strings are stored encoded: each entry is XOR-decoded with a key and a rolling seven-value mask.
private fun decode(encoded: String, key: Int, masks: IntArray): String {
    // The string is copied into a char array so each character can be replaced in place, and
    // interning lets equal results share one instance.
    val chars = encoded.toCharArray()
    // A one-char input is XORed with masks[6] here and then again in the loop, so its mask differs
    // from position 0 of longer strings.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor masks[6]).toChar()
    }
    for (index in chars.indices) {
        // Position i uses key xor masks[i % 7], so the mask repeats every seven chars; for
        // example, position 9 uses masks[2]. masks needs at least seven values or this throws.
        chars[index] = (chars[index].code xor (key xor masks[index % 7])).toChar()
    }
    return String(chars).intern()
}

// Each encoded table starts with an entry of the given length; every later entry is prefixed by its length char.
private fun decodeTable(encoded: String, firstLength: Int, key: Int, masks: IntArray): List<String> {
    // Empty input skips parsing and returns four empty strings, so indices 0 to 3 of a single
    // table still resolve.
    if (encoded.isEmpty()) return List(4) { "" }
    val parts = ArrayList<String>()
    var length = firstLength
    var index = 0
    // For example, with firstLength 3 on a 7-char input, the entry is chars 0 to 2, char 3's code
    // gives the next length (say 3), that entry is chars 4 to 6, and the loop stops at the end. A
    // length that runs past the end makes substring throw.
    while (true) {
        parts.add(decode(encoded.substring(index, index + length), key, masks))
        index += length
        if (index >= encoded.length) return parts
        length = encoded[index].code
        index++
    }
}

/**
 * The second table's entries follow the first's, so fixed indices such as 2 and 5 depend on how
 * many entries the first table yields.
 */
private val stringTable =
    decodeTable("", 19, 13, intArrayOf(37, 18, 47, 34, 122, 63, 17)) +
        decodeTable("", 28, 85, intArrayOf(37, 18, 47, 34, 122, 63, 17))

/**
 * The same masks with different keys; the section reads indices 2, 4, 5 and 6 of the combined
 * list.
 */
private val contentStrings =
    decodeTable("", 50, 8, intArrayOf(48, 6, 58, 61, 111, 67, 75)) +
        decodeTable("", 22, 3, intArrayOf(48, 6, 58, 61, 111, 67, 75))

private val graphicsApiWarning = decode("", 107, intArrayOf(105, 81, 35, 114, 77, 49, 40))

private val graphicsApiStrings = decodeTable("", 19, 60, intArrayOf(61, 31, 89, 125, 117, 54, 105))

/**
 * Each link table is read at a single fixed index below, and a table shorter than that index
 * throws during composition.
 */
private val navigationLinkStrings = decodeTable("", 16, 75, intArrayOf(123, 115, 82, 97, 108, 121, 98))

private val eventLogLinkStrings = decodeTable("", 34, 85, intArrayOf(60, 94, 43, 48, 71, 16, 12))

private val analyticsLinkStrings = decodeTable("", 34, 17, intArrayOf(85, 127, 17, 50, 29, 117, 91))

@Composable
fun InternalSection() {
    val localAccountManager = LocalAccountManager.current
    // Because the accounts are collected as state, isJBInternal is recomputed whenever the JBA
    // account list changes.
    val jbaAccounts by localAccountManager.jba.accounts.collectAsState()

    // The result is true if any account email ends with the stored suffix; with no accounts it is
    // false, which hides the staging toggle.
    val isJBInternal = jbaAccounts.any { it.email.endsWith(stringTable[5]) }

    val applicationManager = LocalApplicationManager.current
    val settingsManager = LocalSettingsManager.current

    val statisticsManager = LocalStatisticsManager.current

    val i18n = LocalI18n.current

    val navigator = LocalNavigator.current
    val snackbarManager = LocalSnackbarManager.current
    val settings by settingsManager.settings.collectAsState()

    // Expanding or collapsing reports a UI counter event whose action combines the expand action,
    // the value passed by CollapsibleSection and the internal section.
    CollapsibleSection(
        i18n.tr(stringTable[2]),
        onToggleExpansion = { generator ->
            statisticsManager.event(
                Counters.UI.SelfSettings,
                EventAction.expandSection + generator + EventSection.internal
            )
        }
    ) {
        // This keeps the default start and end padding but replaces the bottom padding with one
        // getUnit step. It resolves start and end as left-to-right, unlike the link field below,
        // which uses the current layout direction.
        Field(
            paddingValues = PaddingValues(
                defaultFieldPaddings.calculateStartPadding(LayoutDirection.Ltr),
                defaultFieldPaddings.calculateTopPadding(),
                defaultFieldPaddings.calculateEndPadding(LayoutDirection.Ltr),
                1.getUnit()
            ),
            trailing = {
                Select(
                    items = GraphicsApi.AVAILABLE.map { api -> DropdownItem(api.name, api) },
                    selectedValue = settings.internal.graphicsApi,
                    onValueChange = { newValue ->
                        settingsManager.settings.update { it.copy(internal = it.internal.copy(graphicsApi = newValue)) }
                    }
                )
                Text(
                    graphicsApiWarning,
                    modifier = Modifier.absoluteOffset(0.35.getUnit(), (-0.25).getUnit()),
                    style = MaterialTheme.typography.overline,
                    color = WARNING_TEXT_COLOR.current
                )
            },
            content = {
                Label(i18n.tr(graphicsApiStrings[1]))
            }
        )
        // The update call changes only one nested field, and because it applies atomically to the
        // state flow, other settings changed at the same time are kept.
        BooleanPreference(
            name = i18n.tr(contentStrings[6]),
            value = settings.ui.windowMode,
            update = { newValue ->
                settingsManager.settings.update { it.copy(ui = it.ui.copy(windowMode = newValue)) }
            }
        )
        if (isJBInternal) {
            // Unlike the other toggles, this name is not passed through i18n.tr. The settings
            // update runs first, then a GlobalScope coroutine requests the list refresh; that
            // coroutine is not tied to this composable and keeps running after it leaves
            // composition.
            BooleanPreference(
                name = contentStrings[5],
                value = settings.internal.useStaging,
                update = { newValue ->
                    settingsManager.settings.update { it.copy(internal = it.internal.copy(useStaging = newValue)) }
                    GlobalScope.launch { scheduleApplicationsListRefresh(applicationManager) }
                }
            )
        }
        BooleanPreference(
            name = i18n.tr(contentStrings[2]),
            value = settings.internal.showInstalledBuild,
            update = { newValue ->
                settingsManager.settings.update { it.copy(internal = it.internal.copy(showInstalledBuild = newValue)) }
            }
        )
        BooleanPreference(
            name = i18n.tr(contentStrings[4]),
            value = settings.internal.showManuallyInstalledBuild,
            update = { newValue ->
                settingsManager.settings.update { it.copy(internal = it.internal.copy(showManuallyInstalledBuild = newValue)) }
            }
        )
        // The current direction flips the start and end paddings in right-to-left layouts, and the
        // top padding is fixed at 13 dp.
        val layoutDirection = LocalLayoutDirection.current
        Field(
            paddingValues = PaddingValues(
                defaultFieldPaddings.calculateStartPadding(layoutDirection),
                13.dp,
                defaultFieldPaddings.calculateEndPadding(layoutDirection),
                defaultFieldPaddings.calculateBottomPadding()
            ),
            content = {
                LinkButton(
                    text = i18n.tr(navigationLinkStrings[0]),
                    click = { navigator.openInternalPage() }
                )
            }
        )
        // The click only launches the coroutine and returns, so the event log opens
        // asynchronously.
        Field {
            LinkButton(
                text = i18n.tr(eventLogLinkStrings[2]),
                click = { GlobalScope.launch { openEventLog(statisticsManager) } }
            )
        }
        // The launched coroutine dumps the analytics first and only then shows the snackbar.
        Field {
            LinkButton(
                text = i18n.tr(analyticsLinkStrings[2]),
                click = { GlobalScope.launch { forcedDumpAndNotify(statisticsManager, snackbarManager) } }
            )
        }
    }
}
