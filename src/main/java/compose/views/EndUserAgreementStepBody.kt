/*
 * Composable wizard body that shows the end-user agreement step and binds its statistics toggle to
 * the given mutable state.
 */
package compose.views

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import compose.components.WizardScope

private class EndUserAgreementStepBody(
    private val allowStatsState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: WizardScope) {
        // remember keyed on the state keeps one callback across recompositions.
        scope.EndUserAgreementStep(
            allowStatsState.value,
            remember(allowStatsState) { { allowStats -> allowStatsState.value = allowStats } }
        )
    }

}
