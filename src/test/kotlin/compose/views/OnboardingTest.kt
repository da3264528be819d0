/*
 * Starts the whole program window from a temporary data directory and walks through the first-run
 * wizard, the end-user agreement, the leftover-directories screen and an enterprise suggestion.
 * start decides which first-run steps are already done before the content is set. The window asks
 * for Main but shows whichever step is still due. Controls are found by position because their
 * labels are blank. Anything that must outlast a restart is checked through new manager instances
 * built on the same directory.
 */
package compose.views

import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import com.jetbrains.toolbox.EndUserAgreementManagerImpl
import com.jetbrains.toolbox.demo.ToolboxWindow
import com.jetbrains.toolbox.demo.createToolboxWindow
import com.jetbrains.toolbox.demo.windowWithoutFrame
import com.jetbrains.toolbox.enterprise.EnterpriseConfigManagerImpl
import com.jetbrains.toolbox.humanFileSize
import com.jetbrains.toolbox.manager.OnboardingManagerImpl
import java.nio.file.Files
import java.nio.file.Path
import navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import views.exitStatusOf

class OnboardingTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * JUnit makes a new instance for every test, so every test gets its own empty directory.
     */
    private val dataDir: Path = Files.createTempDirectory("onboarding-test")

    /**
     * Both flags default to done. Clearing one leaves that step for the window to show at start.
     */
    private fun start(onboarded: Boolean = true, accepted: Boolean = true): ToolboxWindow {
        val toolbox = createToolboxWindow(dataDir)
        if (onboarded) toolbox.onboardingManager.finishTechnicalSteps {}
        // Sets the flag directly instead of going through the acceptance call.
        if (accepted) toolbox.endUserAgreementManager.accepted = true
        rule.setContent { toolbox.ToolboxWindowContent(SaveableStateRegistry(emptyMap()) { true }, Screen.Main, windowWithoutFrame()) }
        return toolbox
    }

    /**
     * Waits up to 5 s for a node tagged with the screen's name, since the screen shown can change
     * after a delay.
     */
    private fun waitForScreen(tag: String) = rule.waitUntil(5_000) { rule.onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty() }

    // The wizard's primary button is the last clickable node of its step; the labels are blank.
    private fun clickContinue() = rule.onAllNodes(hasClickAction()).onLast().performClick()

    @Test
    fun onboardingGoesThroughItsStepsAppliesTheThemeAndTheNextStartGoesToMain() {
        // Nothing is done yet, so the window opens on the onboarding wizard rather than Main.
        val toolbox = start(onboarded = false, accepted = false)
        rule.onNodeWithTag("Onboarding").assertExists()
        clickContinue() // welcome
        clickContinue() // accept the agreement
        rule.onAllNodes(isSelectable()).onLast().performClick() // the dark theme card
        // The theme applies as soon as the card is chosen, before the wizard finishes.
        rule.waitUntil(2_000) { toolbox.themeManager.isDarkTheme }
        clickContinue() // get started
        waitForScreen("Main")

        // New managers read only what was written to the directory, so these checks prove both
        // steps were saved.
        assertTrue(OnboardingManagerImpl(dataDir).technicalOnboardingFinished.value)
        assertTrue(EndUserAgreementManagerImpl(dataDir).accepted)
    }

    @Test
    fun agreementNotAcceptedAfterOnboardingIsAskedForAndAcceptingGoesToMain() {
        // Onboarding is done but the agreement is not, so Main gives way to the agreement screen.
        start(accepted = false)
        waitForScreen("EndUserAgreement")
        clickContinue()
        waitForScreen("Main")
        assertTrue(EndUserAgreementManagerImpl(dataDir).accepted)
    }

    @Test
    fun decliningTheAgreementEndsTheProgram() {
        start(accepted = false)
        waitForScreen("EndUserAgreement")
        val buttons = rule.onAllNodes(hasClickAction())
        // the wizard's back button, before its continue button, declines
        assertEquals(0, exitStatusOf(rule) { buttons[buttons.fetchSemanticsNodes().size - 2].performClick() })
        // Declining leaves nothing recorded as accepted.
        assertFalse(EndUserAgreementManagerImpl(dataDir).accepted)
    }

    @Test
    fun leftoverDirectoriesOfAnUninstalledToolAreListedAndDeletedOnlyWhenConfirmed() {
        // Two directories of one tool that is not installed, holding 1024 and 2048 bytes.
        val config = Files.createDirectories(dataDir.resolve("config/oldtool/1.0"))
        val caches = Files.createDirectories(dataDir.resolve("caches/oldtool/1.0"))
        Files.write(config.resolve("options.xml"), ByteArray(1024))
        Files.write(caches.resolve("index"), ByteArray(2048))
        val toolbox = start()
        rule.runOnIdle { toolbox.navigator.navigate(Screen.LeftoverIDEDirectories()) }
        // The listed size is the 3072-byte total of both files, formatted with one decimal. It
        // shows once the scan is done.
        rule.waitUntil(5_000) { rule.onAllNodes(hasText(3072L.humanFileSize(1))).fetchSemanticsNodes().isNotEmpty() }

        // Clickable: the back row, the tool's Delete, its two paths, Delete all.
        val dialogButtons = hasClickAction() and hasAnyAncestor(isDialog())
        // Index 1 is the tool's Delete, which opens a confirmation dialog.
        rule.onAllNodes(hasClickAction())[1].performClick()
        rule.onAllNodes(dialogButtons)[0].performClick() // cancel
        rule.waitForIdle()
        // Cancelling keeps both directories.
        assertTrue(Files.exists(config) && Files.exists(caches))

        rule.onAllNodes(hasClickAction())[1].performClick()
        rule.onAllNodes(dialogButtons)[1].performClick() // confirm
        // Confirming deletes both directories, after which the size row disappears and the
        // program's list of leftovers becomes empty.
        rule.waitUntil(5_000) { !Files.exists(config) && !Files.exists(caches) }
        rule.waitUntil(5_000) { rule.onAllNodes(hasText(3072L.humanFileSize(1))).fetchSemanticsNodes().isEmpty() }
        assertTrue(toolbox.diskUsage.leftoverIDEDirs.value.isEmpty())
    }

    @Test
    fun enterpriseSuggestionOpensItsScreenAndAcceptingAppliesIt() {
        val toolbox = start()
        // Written after start, so the screen only appears if the running program notices the new
        // file.
        Files.write(dataDir.resolve("enterprise-suggestion.properties"), listOf("tbeServerUrl=http://localhost:1", "companyName=Acme"))
        // Once the screen is up, the second-from-last clickable is Accept.
        waitForScreen("ProposeEnterpriseConfig")
        // Clickable: the server link, Accept, Cancel.
        rule.onAllNodes(hasClickAction()).let { it[it.fetchSemanticsNodes().size - 2] }.performClick()
        // Cast to the implementation to read its config state.
        val manager = toolbox.enterpriseConfigManager as EnterpriseConfigManagerImpl
        rule.waitUntil(5_000) { manager.config.value != null }
        assertEquals("Acme", manager.config.value?.companyName)
        // A second manager on the same directory sees the config too, so accepting saved it.
        assertEquals("Acme", EnterpriseConfigManagerImpl(dataDir).config.value?.companyName)
        waitForScreen("Main")
        // The suggestion file is removed once the suggestion has been accepted.
        assertFalse(Files.exists(dataDir.resolve("enterprise-suggestion.properties")))
    }
}
