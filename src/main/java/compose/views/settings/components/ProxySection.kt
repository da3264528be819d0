/*
 * Renders a collapsible proxy section. It reads the settings manager's state flow on every
 * recomposition and writes changes back through handler objects built with that manager. The
 * switch shows isRemote, and turning it on picks a proxy type. While the section is enabled, the
 * type fields and help link fade in, and the host and credential fields are composed. The typed
 * password lives in remembered local state that starts empty and is passed to the credential
 * fields.
 */
package compose.views.settings.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.datamodel.ProxyType
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalSettingsManager
import compose.components.decorations.FadeInOut
import compose.components.decorations.highlight
import compose.components.decorations.land
import compose.components.form.BooleanPreference
import compose.components.form.CollapsibleSection
import compose.components.form.Field
import jewel.Input

// Proxy settings: on/off, its type, host and credentials (the password is handed to the settings manager apart).
@Composable
fun ProxySection(expandedState: MutableState<Boolean>, reveal: Boolean) {
    val i18n = LocalI18n.current
    val settingsManager = LocalSettingsManager.current
    val settingsState = settingsManager.settings.collectAsState()
    // Starts empty at first composition and is never filled from the settings flow, so it survives
    // recompositions but not leaving composition.
    val savedPassword = remember { mutableStateOf("") }
    val type = settingsState.value.proxy.type
    // This flag alone drives the switch and the visibility of every field below; the type only
    // feeds the type fields.
    val enabled = settingsState.value.proxy.isRemote
    CollapsibleSection(i18n.tr(""), expandedState = expandedState, modifier = Modifier.land(reveal).highlight(reveal)) {
        // Switching on selects the first enum value other than DISABLED, so declaration order in
        // ProxyType decides the default type.
        BooleanPreference(i18n.tr(""), enabled, { on ->
            ProxyTypeSelection(settingsManager)(if (on) ProxyType.values().first { it != ProxyType.DISABLED } else ProxyType.DISABLED)
        })
        FadeInOut(enabled, content = ProxySectionFieldContent(type, emptyMap(), i18n, settingsManager))
        FadeInOut(enabled, content = ProxySectionLinkFieldContent(i18n, LocalOsIntegration.current))
        // Host and credential fields are added and removed outright, with no fade, unlike the
        // content above.
        if (enabled) {
            Field {
                Input(settingsState.value.proxy.host, ProxyHostChanged(settingsManager), label = i18n.tr(""))
            }
            Field(label = ProxySectionLabelEntry(i18n), content = ProxySectionAuthFields(i18n, settingsState, settingsManager, savedPassword))
        }
    }
}
