/*
 * Stateless singleton handler that moves the given WizardScope back one step via goBack.
 */
package compose.components

object WizardBackClick : (WizardScope) -> Unit {
    override fun invoke(scope: WizardScope) {
        scope.goBack()
    }
}
