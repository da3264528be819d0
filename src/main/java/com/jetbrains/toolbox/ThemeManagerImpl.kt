/*
 * Derives a dark-mode flag from the user's theme setting and the system's dark state, and exposes
 * it through Compose state so readers recompose. The flag is computed once at construction, then
 * again on each settings emission collected in a coroutine launched on settingsManager. It is also
 * recomputed each time the native callback reports the system state. Both paths go through
 * evaluateTheme, which writes the state.
 */
package com.jetbrains.toolbox

import androidx.compose.runtime.mutableStateOf

import com.jetbrains.toolbox.datamodel.Theme
import com.jetbrains.toolbox.interop.ThemeCallback

import kotlinx.coroutines.launch

class ThemeManagerImpl(private val settingsManager: SettingsManager) : ThemeManager {
    private val darkThemeState = mutableStateOf(false)
    override val isDarkTheme: Boolean
        get() = darkThemeState.value

    /**
     * Until the callback first fires, this stays false, so the System theme resolves to light.
     */
    private var systemIsDark: Boolean = false

    init {
        evaluateTheme(settingsManager.settings.value.ui.theme)
        // Re-evaluate the theme whenever the settings change
        settingsManager.launch {
            settingsManager.settings.collect { currentSettings ->
                evaluateTheme(currentSettings.ui.theme)
            }
        }
    }

    override val nativeThemeCallback: ThemeCallback = ThemeCallback { isSystemDark ->
        systemIsDark = isSystemDark
        evaluateTheme(settingsManager.settings.value.ui.theme)
    }

    private fun setDarkTheme(newDarkThemeState: Boolean) {
        darkThemeState.value = newDarkThemeState
    }

    private fun evaluateTheme(userSelectedTheme: Theme) {
        val newDarkState = when (userSelectedTheme) {
            Theme.Light -> false
            Theme.Dark -> true
            Theme.System -> systemIsDark
        }
        setDarkTheme(newDarkState)
    }
}
