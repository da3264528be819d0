/*
 * Roots the window's composition. It provides the window, the translator, the navigator and every
 * manager of the ToolboxWindow as composition locals. It subscribes effects for modal-action
 * progress, modal-action completion and proxy credentials, then draws a Scaffold showing the
 * screen the navigator currently holds. The screen is collected from the navigator's current flow,
 * so each navigation recomposes the column with a new back row and body. Screens that show a tool
 * look it up in the ApplicationManagerModel lists and draw no body when nothing matches.
 */
package navigation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.datamodel.ApplicationManagerModel
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalDiskUsage
import com.jetbrains.toolbox.demo.LocalEndUserAgreementManager
import com.jetbrains.toolbox.demo.LocalEnterpriseConfigManager
import com.jetbrains.toolbox.demo.LocalEnterpriseInviteManager
import com.jetbrains.toolbox.demo.LocalExternalResourceLoader
import com.jetbrains.toolbox.demo.LocalFeedjetManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOnboardingManager
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalProjectsManager
import com.jetbrains.toolbox.demo.LocalServiceManager
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalSnackbarManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalStorageManager
import com.jetbrains.toolbox.demo.LocalThemeManager
import com.jetbrains.toolbox.demo.LocalUpdateManager
import com.jetbrains.toolbox.demo.ModalActionFinishedEffect
import com.jetbrains.toolbox.demo.ModalActionProgressEffect
import com.jetbrains.toolbox.demo.ProxyCredentialsEffect
import com.jetbrains.toolbox.demo.ToolboxWindow
import com.jetbrains.toolbox.demo.snackbarHostContent
import compose.ApplicationWindow
import org.xnap.commons.i18n.I18n
import unnamed.DisposableSignalSubscription

/** The window's root: provides every local, the snackbar host and the modal/proxy effects, and draws the current screen. */
@Composable
fun Content(
    window: ApplicationWindow,
    toolbox: ToolboxWindow,
    i18n: I18n,
    scaffoldState: ScaffoldState,
    model: ApplicationManagerModel,
    updateStatus: UpdateInfo,
) {
    // Views further down, such as MainPage and MainMenu, read their managers through these locals,
    // so they must be composed inside this block to see the toolbox's instances.
    CompositionLocalProvider(
        LocalApplicationWindow provides window,
        LocalI18n provides i18n,
        LocalNavigator provides toolbox.navigator,
        LocalApplicationManager provides toolbox.applicationManager,
        LocalProjectsManager provides toolbox.projectsManager,
        LocalAccountManager provides toolbox.accountManager,
        LocalOsIntegration provides toolbox.osIntegrationManager,
        LocalSettingsManager provides toolbox.settingsManager,
        LocalStorageManager provides toolbox.storageManager,
        LocalUpdateManager provides toolbox.updateManager,
        LocalDiskUsage provides toolbox.diskUsage,
        LocalFeedjetManager provides toolbox.feedjetManager,
        LocalThemeManager provides toolbox.themeManager,
        LocalSnackbarManager provides toolbox.snackbarManager,
        LocalExternalResourceLoader provides toolbox.resourceLoader,
        LocalStatisticsManager provides toolbox.statisticsManager,
        LocalEnterpriseConfigManager provides toolbox.enterpriseConfigManager,
        LocalEnterpriseInviteManager provides toolbox.enterpriseInviteManager,
        LocalServiceManager provides toolbox.serviceManager,
        LocalEndUserAgreementManager provides toolbox.endUserAgreementManager,
        LocalOnboardingManager provides toolbox.onboardingManager,
    ) {
        // DisposableSignalSubscription keys its effect on Unit. Each subscription is therefore
        // made once when Content enters composition and closed when it leaves; a different toolbox
        // passed later does not resubscribe.
        DisposableSignalSubscription(ModalActionProgressEffect(toolbox))
        DisposableSignalSubscription(ModalActionFinishedEffect(toolbox))
        DisposableSignalSubscription(ProxyCredentialsEffect(toolbox))

        // The padding the Scaffold passes in keeps the content clear of its own slots.
        Scaffold(scaffoldState = scaffoldState, snackbarHost = snackbarHostContent) { padding ->
            val screen by toolbox.navigator.current.collectAsState()
            // Tagging the column with the screen's class simple name lets UI tests find which
            // screen is showing.
            Column(Modifier.fillMaxSize().padding(padding).testTag(screen::class.java.simpleName)) {
                // BackRow returns early for the main page and for screens that disallow
                // navigation, so it can be called for every screen.
                views.BackRow(screen)
                // The screen is copied to s so the is-branches can smart-cast a delegated
                // property. InstalledToolSettings searches model.auto when installedViaLink is
                // true and model.local otherwise, matching both application type and channel. The
                // remote lookups match only on application type and take the first hit. A missing
                // match leaves the body empty.
                when (val s = screen) {
                    Screen.Main -> views.MainPage()
                    is Screen.Settings -> compose.views.settings.Settings(s, updateStatus)
                    is Screen.TestWhatsNew -> compose.views.settings.TestWhatsNew()
                    is Screen.InstalledToolSettings -> (if (s.installedViaLink) model.auto else model.local).firstOrNull { it.feedItem.applicationType == s.idAndChannel.applicationId && it.channelId == s.idAndChannel.channelId }?.let { compose.views.tools.installed.Settings(it) }
                    is Screen.AvailableTool -> model.remote.firstOrNull { it.feedItem.applicationType == s.applicationId }?.let { compose.views.tools.available.Overview(it) }
                    is Screen.ToolVersions -> model.remote.firstOrNull { it.feedItem.applicationType == s.applicationId }?.let { compose.views.tools.installed.OtherVersions(it) }
                    // These screens draw no body here; any back row above still appears.
                    Screen.ThirdParty, is Screen.LicenseAgreement, is Screen.ProposeInstall, is Screen.WhatsNewInCurrentApp -> {}
                    Screen.KitchenSink -> compose.views.KitchenSink()
                    Screen.EndUserAgreement -> compose.views.EndUserAgreement()
                    is Screen.ProposeEnterpriseConfig -> compose.views.ProposeEnterpriseConfig(s.machineConfig)
                    is Screen.WhatsNewInInstalledTool -> compose.views.tools.installed.WhatsNew(s.toolVersion, s.applicationIdAndChannel, s.isDetected, s.installedViaLink)
                    is Screen.WhatsNewInAvailableTool -> model.remote.firstOrNull { it.feedItem.applicationType == s.applicationId }?.let { compose.views.tools.available.WhatsNew(s.toolVersion, it) }
                    is Screen.WhatsNewInApp -> compose.views.settings.WhatsNewInApp(s.updateInfo)
                    is Screen.LeftoverIDEDirectories -> compose.views.LeftoverIDEDirectories()
                    is Screen.ServiceOverview -> compose.components.ServiceOverview(s.serviceId)
                    is Screen.ModalAction -> compose.views.ModalAction(s.message)
                    // Every Screen case must be listed for this when to compile, so adding a
                    // Screen subtype requires a branch here.
                    Screen.Onboarding -> compose.views.Onboarding()
                }
            }
        }
    }
}
