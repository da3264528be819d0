package compose.components

object WizardNavigatorForwardClick : (WizardScope) -> Unit {
    override fun invoke(scope: WizardScope) {
        scope.goForward()
    }
}
