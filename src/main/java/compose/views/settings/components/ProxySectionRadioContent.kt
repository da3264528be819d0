/*
 * Builds a radio group of proxy types; a selection is written to settings through
 * ProxyTypeSelection.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ProxyType

import jewel.RadioButtonGroup
import jewel.RadioItem

import org.xnap.commons.i18n.I18n

fun ProxySectionRadioContent(
    proxyType: ProxyType,
    proxyTypeDescriptions: Map<ProxyType, String>,
    i18n: I18n,
    settingsManager: SettingsManager,
): @Composable RowScope.() -> Unit = {
    val proxyTypes = ProxyType.values().filter { it != ProxyType.DISABLED }
    val items = proxyTypes.map { type ->
        RadioItem(proxyTypeDescriptions.getOrDefault(type, i18n.tr(
            "")), type)
    }
    RadioButtonGroup(items = items, selected = proxyType,
        onSelect = ProxyTypeSelection(settingsManager))
}
