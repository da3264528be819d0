/*
 * Registers a handler for finished modal actions that navigates the window back, and returns the
 * settings manager's subscription to the caller.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope
import com.jetbrains.toolbox.Subscription

class ModalActionFinishedEffect(private val window: ToolboxWindow) :
    (DisposableEffectScope) -> Subscription<Unit> {
    override fun invoke(scope: DisposableEffectScope): Subscription<Unit> {
        return window.settingsManager.onModalActionFinished {
            window.navigator.back(true)
        }
    }
}
