/*
 * Registers a handler for modal-action progress that, for each reported string, navigates the
 * window to a ModalAction screen built from that string, returning the subscription.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope
import com.jetbrains.toolbox.Subscription
import navigation.Screen

class ModalActionProgressEffect(private val window: ToolboxWindow) :
    (DisposableEffectScope) -> Subscription<String> {
    override fun invoke(scope: DisposableEffectScope): Subscription<String> {
        return window.settingsManager.onModalActionProgress {
            window.navigator.navigate(Screen.ModalAction(it))
        }
    }
}
