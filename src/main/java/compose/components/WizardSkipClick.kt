/*
 * Skip moves forward exactly like continue, including finishing the wizard on the last step.
 */
package compose.components

object WizardSkipClick : (WizardScope) -> Unit {
    override fun invoke(scope: WizardScope) {
        scope.goForward()
    }
}
