/*
 * Runs a multi-step wizard whose current step index belongs to the caller. The wizard only asks
 * for a new index through onStepChange and keeps just one flag of its own, whether it has
 * finished. Step content and navigator buttons both receive a WizardScope. Its goForward and
 * goBack move the index or finish the wizard, and withVerticalRatio shrinks spacing to fit the
 * available height. Buttons without their own onClick fall back to the shared click objects. Once
 * the wizard finishes, the navigator row fades out and a spacer of the same height fades in.
 */
package compose.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp

import jewel.Button
import jewel.DropdownItem
import jewel.Select
import jewel.unit

import unnamed.APP_HORIZONTAL_PADDING
import unnamed.APP_WINDOW_HEIGHT

interface WizardScope {
    fun goForward()
    fun goBack()

    // Scales a vertical spacing designed for the full window height to the height the wizard has.
    fun withVerticalRatio(value: Int): Float
}

// A navigator button of a step; `default` keeps the button's own title and click.
class WizardAction(val title: String = "", val onClick: ((WizardScope) -> Unit)? = null) {
    /**
     * Has an empty title and no onClick, so WizardButton uses the fallback click that matches the
     * button's position.
     */
    companion object {
        val default = WizardAction()
    }
}

val defaultWizardTopPadding: Dp = 4.unit
/**
 * Shared by the navigator row and WizardNavigatorSpacer, so hiding the row does not change the
 * wizard's height.
 */
val DefaultWizardNavigatorHeight: Dp = 8.unit

@Composable
fun Wizard(
    steps: List<WizardStepItem>,
    activeStep: Int,
    onStepChange: (Int) -> Unit,
    onFinished: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Set once, on the first goForward from the last step, and never cleared. This stops
    // onFinished from firing again.
    var finished by remember { mutableStateOf(false) }
    BoxWithConstraints(modifier.fillMaxSize()) {
        // For example, a maxHeight of 400 against an APP_WINDOW_HEIGHT of 800 gives 0.5, so
        // withVerticalRatio(20) returns 10. The cap at 1 means extra height never enlarges
        // spacing.
        val ratio = (maxHeight.value / APP_WINDOW_HEIGHT).coerceAtMost(1f)
        // Rebuilt on each recomposition, so it always reads the current activeStep.
        val scope = object : WizardScope {
            override fun goForward() {
                // On the last index, goForward finishes the wizard instead of moving.
                if (activeStep < steps.lastIndex) {
                    onStepChange(activeStep + 1)
                } else if (!finished) {
                    finished = true
                    onFinished()
                }
            }

            override fun goBack() {
                if (activeStep > 0) onStepChange(activeStep - 1)
            }

            override fun withVerticalRatio(value: Int): Float = value * ratio
        }
        // activeStep must lie within the indices of steps, and an empty list leaves no valid
        // index.
        val step = steps[activeStep]
        Column(Modifier.fillMaxSize().padding(horizontal = APP_HORIZONTAL_PADDING)) {
            // Keyed on activeStep, so a step change animates from the old step to the new one.
            // Each side is drawn with steps[it], which lets the outgoing step keep its own
            // content.
            AnimatedContent(activeStep, Modifier.weight(1f).fillMaxWidth()) {
                steps[it].content(scope)
            }
            AnimatedVisibility(!finished) {
                Row(
                    Modifier.fillMaxWidth().height(DefaultWizardNavigatorHeight),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Back and skip appear only when the step defines them. Continue is always
                    // shown as the primary button.
                    step.backButton?.let { WizardButton(it, WizardBackClick, scope) }
                    Spacer(Modifier.weight(1f))
                    step.skipButton?.let { WizardButton(it, WizardSkipClick, scope) }
                    Spacer(Modifier.width(1.unit))
                    WizardButton(step.continueButton, WizardForwardClick, scope, primary = true)
                }
            }
            // Keeps the navigator's height while the finished wizard hands over to the next screen
            AnimatedVisibility(finished, content = WizardNavigatorSpacer)
        }
    }
}

@Composable
private fun WizardButton(
    action: WizardAction,
    defaultClick: (WizardScope) -> Unit,
    scope: WizardScope,
    primary: Boolean = false,
) {
    // The action's own onClick wins over the default click.
    Button(action.title, { (action.onClick ?: defaultClick)(scope) }, primary = primary)
}

@Composable
fun WizardHeader(text: String) {
    Text(
        text,
        modifier = Modifier.fillMaxWidth(),
        style = MaterialTheme.typography.h1,
        textAlign = TextAlign.Center,
    )
}

@Composable
fun <T> WizardSelect(items: List<DropdownItem<T>>, selectedItem: T, onSelected: (T) -> Unit) {
    Select(items, selectedItem, onSelected, Modifier.fillMaxWidth())
}
