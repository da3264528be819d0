/*
 * Handles username edits by rebuilding the nested proxy auth settings around the new text.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import kotlinx.coroutines.flow.update

internal class ProxySectionUsernameChanged(private val settingsManager: SettingsManager) : Function1<String, Unit> {
    override fun invoke(it: String) {
        // update retries the copy until it applies to an unchanged current value.
        settingsManager.settings.update { current ->
            current.copy(proxy = current.proxy.copy(auth = current.proxy.auth.copy(it)))
        }
    }
}
