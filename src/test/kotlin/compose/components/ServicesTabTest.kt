/*
 * Tests the services tab: listing the available services, signing in to an organisation, rejecting
 * bad URLs, opening an instance in the browser, the overview of connected organisations, and
 * logging out only after confirming. One toolbox over a temporary directory supplies every
 * manager. Its browser hook is replaced so that opened URIs land in a list the tests can read.
 * Most tests render ServicesList alone through show; the overview test renders the whole window
 * content instead. The list and its dialogs carry no labels, so controls are reached by their
 * position among the clickable nodes.
 */
package compose.components

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.jetbrains.toolbox.OSIntegrationManagerImpl
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.datamodel.SpaceServiceConfig
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalProjectsManager
import com.jetbrains.toolbox.demo.LocalServiceManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.createToolboxWindow
import com.jetbrains.toolbox.demo.windowWithoutFrame
import com.jetbrains.toolbox.manager.ServiceManagerImpl
import java.net.URI
import java.nio.file.Files
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import navigation.LocalNavigator
import navigation.NavigatorImpl
import navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class ServicesTabTest {
    @get:Rule
    val rule = createComposeRule()

    private val dataDir = Files.createTempDirectory("services-test")
    private val toolbox = createToolboxWindow(dataDir)
    private val services = toolbox.serviceManager
    /**
     * Collects every URI the tab hands to the browser, in order.
     */
    private val opened = mutableListOf<URI>()

    /**
     * The browser is replaced before anything renders, so opening an instance records its URI here
     * instead of launching a browser.
     */
    init {
        (toolbox.osIntegrationManager as OSIntegrationManagerImpl).browser = { opened += it }
    }

    private fun show() = rule.setContent {
        CompositionLocalProvider(
            LocalServiceManager provides services,
            LocalProjectsManager provides toolbox.projectsManager,
            LocalStatisticsManager provides toolbox.statisticsManager,
            LocalOsIntegration provides toolbox.osIntegrationManager,
            LocalAccountManager provides toolbox.accountManager,
            LocalI18n provides com.jetbrains.toolbox.i18n.i18n,
            LocalNavigator provides NavigatorImpl(null, toolbox.storageManager),
        ) { ServicesList() }
    }

    // Labels are blank: the list's clickables are the header of the available services and a row for each
    // (the organisation service last); the sign-in dialog's last button logs in.
    private val dialogButtons = hasClickAction() and hasAnyAncestor(isDialog())

    /**
     * The last clickable node in the list opens the sign-in dialog.
     */
    private fun openSignIn() = rule.onAllNodes(hasClickAction()).onLast().performClick()

    private fun signIn(url: String) {
        openSignIn()
        // The dialog holds the only text field on screen, and onNode requires exactly one match.
        rule.onNode(hasSetTextAction()).performTextInput(url)
        rule.onAllNodes(dialogButtons).onLast().performClick()
    }

    /**
     * Connects acme directly through the manager, bypassing the dialog, for tests that need an
     * existing instance.
     */
    private fun connect() = runBlocking { services.connect("", SpaceServiceConfig("https://acme.example.com")) }

    @Test
    fun listsTheServices() {
        show()
        // One clickable header plus one clickable row per known service.
        rule.onAllNodes(hasClickAction()).assertCountEquals(1 + services.services.size)
    }

    @Test
    fun signingInAddsTheOrganizationAndKeepsIt() {
        show()
        signIn("acme.example.com")
        rule.waitUntil(10_000) { services.serviceInstances.value.size == 1 }
        // A new ServiceManagerImpl over the same directory reads the saved instances, and the bare
        // host typed in comes back with https added.
        assertEquals(listOf("https://acme.example.com"), ServiceManagerImpl(dataDir).serviceInstances.value.map { it.id })
    }

    @Test
    fun emptyOrMalformedUrlShowsTheErrorAndAddsNothing() {
        show()
        openSignIn()
        // The first click submits with the field still empty. Only the malformed URL's error text
        // is checked afterwards.
        rule.onAllNodes(dialogButtons).onLast().performClick()
        rule.onNode(hasSetTextAction()).performTextInput("http://bad host")
        rule.onAllNodes(dialogButtons).onLast().performClick()
        // The expected text is java.net.URI's own parse-failure message, so the dialog must show
        // the exception message verbatim.
        rule.onNodeWithText(runCatching { URI("http://bad host") }.exceptionOrNull()!!.message!!).assertExists()
        assertTrue(services.serviceInstances.value.isEmpty())
    }

    @Test
    fun openingAnInstanceHandsItsUrlToTheBrowser() {
        connect()
        show()
        // The instance row is found by a substring of its host.
        rule.onNodeWithText("acme", substring = true).performClick()
        rule.waitUntil(10_000) { opened == listOf(URI("https://acme.example.com")) }
    }

    @Test
    fun anOrganizationsMenuOpensTheOverviewOfTheConnectedOrganizations() {
        connect()
        runBlocking { services.connect("", SpaceServiceConfig("https://beta.example.com")) }
        toolbox.onboardingManager.finishTechnicalSteps {}
        toolbox.endUserAgreementManager.acceptEula(false)
        // Storing the services tab as selected makes the main page open on it. Finishing
        // onboarding and accepting the licence above keep those pages from replacing the main
        // page.
        toolbox.storageManager.storage.update { it.copy(selectedMainPageTab = Tab.Services) }
        rule.setContent { toolbox.ToolboxWindowContent(SaveableStateRegistry(emptyMap()) { true }, Screen.Main, windowWithoutFrame()) }
        // The first ellipsis belongs to the first connected organisation's menu.
        rule.onAllNodesWithText("\u22EE")[0].performClick()
        rule.onAllNodes(hasClickAction() and hasAnyAncestor(isPopup()))[1].performClick() // the overview, after open
        // The overview appears only after recomposition, so the test polls for its tag.
        rule.waitUntil(5_000) { rule.onAllNodes(hasTestTag("ServiceOverview")).fetchSemanticsNodes().isNotEmpty() }
        listOf("https://acme.example.com", "https://beta.example.com").forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test
    fun logOutRemovesTheOrganizationAndItsProjectsOnlyWhenConfirmed() {
        // A project directory under acme's space folder, created before connecting, makes the
        // connection yield exactly one project.
        Files.createDirectories(dataDir.resolve("space/acme.example.com/web/site"))
        connect()
        rule.waitUntil(10_000) { toolbox.projectsManager.projects.value.size == 1 }
        show()
        // Opens the organisation's menu, picks its last item, and answers the confirmation dialog:
        // the last button confirms and the first one cancels.
        val logOut = { confirm: Boolean ->
            rule.onNodeWithText("\u22EE").performClick()
            rule.onAllNodes(hasClickAction() and hasAnyAncestor(isPopup())).onLast().performClick()
            val buttons = rule.onAllNodes(hasClickAction() and hasAnyAncestor(isDialog()))
            (if (confirm) buttons.onLast() else buttons.onFirst()).performClick()
        }
        logOut(false)
        // Waiting for idle lets the cancel settle, so the count below is not read before a removal
        // could have happened.
        rule.waitForIdle()
        assertEquals(1, services.serviceInstances.value.size)
        logOut(true)
        // A confirmed logout removes both the instance and the project found under its folder.
        rule.waitUntil(10_000) { services.serviceInstances.value.isEmpty() && toolbox.projectsManager.projects.value.isEmpty() }
    }
}
