/*
 * Handles proxy credential requests from the settings manager: for each proxy URL it launches a
 * coroutine on the window and shows an edit-proxy snackbar, then either switches off the remote
 * proxy or opens settings scrolled to the proxy field.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope
import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.SnackbarInfo
import compose.views.settings.SettingsFields
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import navigation.Screen

class ProxyCredentialsEffect(private val window: ToolboxWindow) :
    (DisposableEffectScope) -> Subscription<String> {
    override fun invoke(scope: DisposableEffectScope): Subscription<String> {
        return window.settingsManager.onProxyCredentialsRequired { proxyUrl ->
            window.launch {
                val disableProxy = window.snackbarManager.showSnackbar(
                    SnackbarInfo.editProxySettings(proxyUrl),
                )
                // Only an explicit true disables the proxy; false or null falls through to the
                // settings screen instead.
                if (disableProxy == true) {
                    window.settingsManager.settings.update {
                        it.copy(
                            proxy = it.proxy.copy(isRemote = false),
                        )
                    }
                    return@launch
                }
                window.navigator.navigate(Screen.Settings(scrollToField = SettingsFields.Proxy))
            }
        }
    }
}
