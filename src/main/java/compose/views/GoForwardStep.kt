/*
 * Stateless singleton wizard step that only advances to the next step.
 */
package compose.views

import compose.components.WizardScope

internal object GoForwardStep : (WizardScope) -> Unit {
    override fun invoke(scope: WizardScope) {
        scope.goForward()
    }
}
