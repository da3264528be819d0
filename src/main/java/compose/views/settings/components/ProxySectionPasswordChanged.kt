/*
 * Handles password edits: it updates the state the password field displays, then passes the same
 * text to the settings manager's proxy password setter.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.SettingsManager

internal class ProxySectionPasswordChanged(
    private val settingsManager: SettingsManager,
    private val savedPassword: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        savedPassword.value = it
        settingsManager.setProxyPassword(it)
    }
}
