/*
 * Builds the settings screen from a Screen.Settings value. It derives reveal flags from
 * scrollToField and passes them, together with the shared states and the managers from composition
 * locals, to SettingsTabsContent; the result is invoked inside a padding-free, non-scrolling view.
 * Every state is remembered with the screen as its key, so navigating to a new Screen.Settings
 * value resets the tab selection, the cancelled-login flag and the section expansion.
 */
package compose.views.settings

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import components.layout.View
import navigation.Screen

// Screen.Settings: the Settings and About tabs; [Screen.Settings.scrollToField] opens and highlights its field
// (going back after a sign-in with navigateBackOnLogin is done by the window on the account manager's signal).
@Composable
fun Settings(screen: Screen.Settings, updates: UpdateInfo) {
    val accountManager = LocalAccountManager.current
    val field = screen.scrollToField
    val selectedTabState = remember(screen) { mutableStateOf(screen.selectedTab) }
    val loginCanceledState = remember(screen) { mutableStateOf(false) }
    // The tools and proxy sections start expanded only when the field to reveal sits inside them;
    // otherwise the highlighted field would be hidden in a collapsed section.
    val toolsExpandedState = remember(screen) { mutableStateOf(field == SettingsFields.ShellScripts) }
    val proxyExpandedState = remember(screen) { mutableStateOf(field == SettingsFields.Proxy) }
    View(contentPadding = PaddingValues(0.dp), scrollable = false) {
        // SettingsTabsContent returns a composable function, which the trailing parentheses call
        // at once.
        SettingsTabsContent(
            LocalI18n.current,
            field == SettingsFields.Account || field == SettingsFields.License,
            loginCanceledState,
            accountManager,
            updates,
            field == SettingsFields.ShellScripts,
            field == SettingsFields.Proxy,
            LocalStatisticsManager.current,
            toolsExpandedState,
            proxyExpandedState,
            selectedTabState,
        )()
    }
}
