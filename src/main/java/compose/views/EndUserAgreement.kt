/*
 * Shows the end-user agreement as a one-step wizard, gathering the agreement, statistics and
 * settings managers, the window and the navigator from composition locals. The back action is a
 * HideWindowStep built from the window, a coroutine scope and the statistics manager. Continue
 * runs an AcceptAgreementStep with the agreement and settings managers and the statistics toggle
 * state. When the wizard reports it has finished, the navigator enters the main screen.
 */
package compose.views

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope

import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalEndUserAgreementManager
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager

import compose.components.Wizard
import compose.components.WizardAction
import compose.components.WizardStepItem
import compose.navigation.enterMain

import navigation.LocalNavigator

// The agreement alone, for a user who finished the onboarding without accepting the current agreement.
@Composable
fun EndUserAgreement() {
    val endUserAgreementManager = LocalEndUserAgreementManager.current
    val statisticsManager = LocalStatisticsManager.current
    val settingsManager = LocalSettingsManager.current
    val applicationWindow = LocalApplicationWindow.current
    val navigator = LocalNavigator.current
    // The scope is cancelled when this composable leaves the composition, so work HideWindowStep
    // starts on it cannot outlive the screen.
    val scope = rememberCoroutineScope()
    // The toggle starts from the saved statistics setting. Because it is remembered, a
    // recomposition keeps the value handed to AcceptAgreementStep instead of rereading the
    // settings.
    val allowStatsState = remember { mutableStateOf(settingsManager.settings.value.statistics.enabled) }

    // activeStep is fixed at 0 and onStepChange ignores every change, so the single step is the
    // only one ever shown.
    Wizard(
        steps = listOf(
            WizardStepItem(
                backButton = WizardAction(onClick = HideWindowStep(applicationWindow, scope, statisticsManager)),
                skipButton = null,
                continueButton = WizardAction(
                    onClick = AcceptAgreementStep(endUserAgreementManager, settingsManager, allowStatsState)
                ),
                content = { EndUserAgreementText.INSTANCE() },
            )
        ),
        activeStep = 0,
        onStepChange = {},
        onFinished = { navigator.enterMain() },
    )
}
