/*
 * Builds a callback that stores a chosen proxy type in settings.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ProxyType

import kotlinx.coroutines.flow.update

typealias ProxyTypeSelection = (newSelection: ProxyType) -> Unit

fun ProxyTypeSelection(settingsManager: SettingsManager): ProxyTypeSelection = { newSelection ->
    settingsManager.settings.update { it.copy(proxy = it.proxy.copy(type = newSelection, isRemote = newSelection != ProxyType.DISABLED)) }
}
