/*
 * Composes the settings form. Each preference reads the settings snapshot collected from the
 * settings manager's state flow and writes back through update, copying only the nested part that
 * changed. Reveal flags from the caller apply land and highlight to the account card, the
 * shell-scripts switch and the proxy section. Removing old versions uses two local states:
 * removeDialogState opens the confirmation dialog, and removingState, handed to
 * RemoveOldVersionsHandler, swaps the button for a loader.
 */
package compose.views.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.datamodel.Theme
import com.jetbrains.toolbox.datamodel.UILanguage
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.Dialog
import compose.components.LinkButton
import compose.components.Loader
import compose.components.decorations.highlight
import compose.components.decorations.land
import compose.components.form.BooleanPreference
import compose.components.form.CollapsibleSection
import compose.components.form.Field
import compose.views.ConfigureLanguageAction
import compose.views.settings.components.AccountCard
import compose.views.settings.components.CloseDialogHandler
import compose.views.settings.components.InternalSection
import compose.views.settings.components.ProxySection
import compose.views.settings.components.RemoveOldVersionsHandler
import jewel.Button
import jewel.DropdownItem
import jewel.Label
import jewel.Select
import kotlinx.coroutines.flow.update
import navigation.LocalNavigator
import navigation.Screen

// The Settings tab: account, language, theme, statistics, tools, proxy and, for internal builds, the internal section.
@Composable
internal fun SettingsPageContent(
    revealAccountField: Boolean,
    loginCanceledState: MutableState<Boolean>,
    accountManager: AccountManager,
    updates: UpdateInfo,
    revealShellScriptsField: Boolean,
    revealProxyField: Boolean,
    statisticsManager: StatisticsManager,
    toolsExpandedState: MutableState<Boolean>,
    proxyExpandedState: MutableState<Boolean>
) {
    val i18n = LocalI18n.current
    val settingsManager = LocalSettingsManager.current
    val applicationManager = LocalApplicationManager.current
    val navigator = LocalNavigator.current
    // The by delegate reads the collected State, so every emission of the flow recomposes this
    // function with the new settings.
    val settings by settingsManager.settings.collectAsState()
    // These states are remembered without a key, so they live as long as this composable stays in
    // the composition.
    val removeDialogState = remember { mutableStateOf(false) }
    val removingState = remember { mutableStateOf(false) }
    Column {
        Field {
            AccountCard(accountManager, Modifier.land(revealAccountField).highlight(revealAccountField))
        }
        // The language select lists every UILanguage by its title and hands a change to
        // ConfigureLanguageAction, which also receives the statistics manager.
        Field(label = { Label(i18n.tr("")) }) {
            Select(
                UILanguage.values().map { DropdownItem(it.title, it) },
                settings.ui.language,
                ConfigureLanguageAction(statisticsManager, settingsManager)
            )
        }
        Field(label = { Label(i18n.tr("")) }) {
            // update on the state flow applies the copy against the latest value and retries on
            // contention, so two quick changes to different fields do not overwrite each other.
            Select(Theme.values().map { DropdownItem(i18n.tr(""), it) }, settings.ui.theme, { theme ->
                settingsManager.settings.update { it.copy(ui = it.ui.copy(theme = theme)) }
            })
        }
        BooleanPreference(i18n.tr(""), settings.statistics.enabled, { enabled ->
            settingsManager.settings.update { it.copy(statistics = it.statistics.copy(enabled = enabled)) }
        })
        CollapsibleSection(i18n.tr(""), expandedState = toolsExpandedState) {
            Box(Modifier.land(revealShellScriptsField).highlight(revealShellScriptsField)) {
                BooleanPreference(i18n.tr(""), settings.shellScripts.enabled, { enabled ->
                    settingsManager.settings.update { it.copy(shellScripts = it.shellScripts.copy(enabled = enabled)) }
                })
            }
            Field {
                // While removingState is true, the loader takes the button's place, so the dialog
                // cannot be reopened during a removal.
                if (removingState.value) Loader()
                else Button(i18n.tr(""), { removeDialogState.value = true })
            }
            Field {
                // Each click navigates with a new LeftoverIDEDirectories screen value.
                LinkButton(i18n.tr(""), { navigator.navigate(Screen.LeftoverIDEDirectories()) })
            }
        }
        ProxySection(proxyExpandedState, revealProxyField)
        // The internal section appears in snapshot builds, or in any build once the
        // allowKitchenSink internal setting is on.
        if (Build.isSNAPSHOT || settings.internal.allowKitchenSink) InternalSection()
    }
    // The dialog sits outside the column, so it is not laid out with the form. Confirming goes to
    // RemoveOldVersionsHandler and dismissing goes to CloseDialogHandler; both hold
    // removeDialogState.
    if (removeDialogState.value) {
        Dialog(
            i18n.tr(""),
            i18n.tr(""),
            RemoveOldVersionsHandler(applicationManager, removeDialogState, removingState),
            i18n.tr(""),
            i18n.tr(""),
            CloseDialogHandler(removeDialogState)
        )
    }
}
