/*
 * Builds a callback that stores an edited proxy host in the settings flow, leaving other proxy
 * fields unchanged.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager

import kotlinx.coroutines.flow.update

typealias ProxyHostChanged = (newValue: String) -> Unit

fun ProxyHostChanged(settingsManager: SettingsManager): ProxyHostChanged = { newValue ->
    settingsManager.settings.update { it.copy(proxy = it.proxy.copy(host = newValue)) }
}
