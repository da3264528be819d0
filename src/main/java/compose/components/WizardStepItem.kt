/*
 * Holds one wizard step's settings: its back, skip and continue actions, plus content composed
 * with a WizardScope receiver.
 */
package compose.components

import androidx.compose.runtime.Composable

data class WizardStepItem(
    val backButton: WizardAction? = WizardAction.default,
    val skipButton: WizardAction? = WizardAction.default,
    val continueButton: WizardAction = WizardAction.default,
    val content: @Composable WizardScope.() -> Unit,
)
