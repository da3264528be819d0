/*
 * Stateless singleton handler that advances the given WizardScope via goForward.
 */
package compose.components

object WizardForwardClick : (WizardScope) -> Unit {
    override fun invoke(scope: WizardScope) {
        scope.goForward()
    }
}
