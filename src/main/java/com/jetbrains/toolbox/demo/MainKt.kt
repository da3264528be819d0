/*
 * Declares one Compose composition local per Toolbox service and builds the desktop window that
 * works with them. Every local falls back to an object whose invoke throws, so a read with no
 * provided value fails at once. createToolboxWindow builds all managers over one data directory,
 * creating the shared settings, statistics, application and service managers first and passing the
 * same instances to their dependents and to ToolboxWindow. main configures tinylog, applies any
 * chosen graphics API, adds a tray icon when supported, shows the main screen, and blocks only
 * when that icon exists.
 */
@file:JvmName("MainKt")

package com.jetbrains.toolbox.demo

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.EndUserAgreementManager
import com.jetbrains.toolbox.ExternalResourceLoader
import com.jetbrains.toolbox.FeedjetManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.ThemeManager
import com.jetbrains.toolbox.UpdateManager
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.enterprise.EnterpriseConfigManager
import com.jetbrains.toolbox.enterprise.EnterpriseInvitationManager
import com.jetbrains.toolbox.manager.OnboardingManager
import com.jetbrains.toolbox.manager.ProjectsManager
import com.jetbrains.toolbox.manager.ServiceManager
import com.jetbrains.toolbox.manager.SnackbarManager
import com.jetbrains.toolbox.manager.StatisticsManager
import com.jetbrains.toolbox.manager.StorageManager

import com.jetbrains.toolbox.ApplicationDiskUsageImpl
import com.jetbrains.toolbox.ApplicationManagerImpl
import com.jetbrains.toolbox.DataDir
import com.jetbrains.toolbox.EndUserAgreementManagerImpl
import com.jetbrains.toolbox.ExternalResourceLoaderImpl
import com.jetbrains.toolbox.FeedjetManagerImpl
import com.jetbrains.toolbox.OSIntegrationManagerImpl
import com.jetbrains.toolbox.Point
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.ThemeManagerImpl
import com.jetbrains.toolbox.UpdateManagerImpl
import com.jetbrains.toolbox.accounts.AccountManagerImpl
import com.jetbrains.toolbox.datamodel.GraphicsApi
import com.jetbrains.toolbox.enterprise.EnterpriseConfigManagerImpl
import com.jetbrains.toolbox.enterprise.EnterpriseInvitationManagerImpl
import com.jetbrains.toolbox.exitGracefully
import com.jetbrains.toolbox.manager.OnboardingManagerImpl
import com.jetbrains.toolbox.manager.ProjectsManagerImpl
import com.jetbrains.toolbox.manager.ServiceManagerImpl
import com.jetbrains.toolbox.manager.StatisticsManagerImpl
import com.jetbrains.toolbox.manager.StorageManagerImpl

import compose.ApplicationWindow
import compose.SnackbarManagerImpl

import java.awt.Color
import java.awt.MenuItem
import java.awt.PopupMenu
import java.awt.SystemTray
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.image.BufferedImage
import java.nio.file.Path

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import navigation.Screen

import org.tinylog.configuration.Configuration
import org.xnap.commons.i18n.I18n

import unnamed.TrayIcon

/**
 * compositionLocalOf tracks where each value is read, so providing a different instance recomposes
 * only the readers. The defaultFactory runs only when no enclosing provider has supplied a value.
 */
val LocalApplicationWindow: ProvidableCompositionLocal<ApplicationWindow> = compositionLocalOf(defaultFactory = LocalApplicationWindowDefault)
val LocalApplicationManager: ProvidableCompositionLocal<ApplicationManager> = compositionLocalOf(defaultFactory = LocalApplicationManagerDefault)
val LocalProjectsManager: ProvidableCompositionLocal<ProjectsManager<ApplicationManagerModelProjectEntry>> = compositionLocalOf(defaultFactory = LocalProjectsManagerDefault)
val LocalAccountManager: ProvidableCompositionLocal<AccountManager> = compositionLocalOf(defaultFactory = LocalAccountManagerDefault)
val LocalOsIntegration: ProvidableCompositionLocal<OSIntegrationManager> = compositionLocalOf(defaultFactory = LocalOsIntegrationDefault)
val LocalSettingsManager: ProvidableCompositionLocal<SettingsManager> = compositionLocalOf(defaultFactory = LocalSettingsManagerDefault)
val LocalStorageManager: ProvidableCompositionLocal<StorageManager> = compositionLocalOf(defaultFactory = LocalStorageManagerDefault)
val LocalUpdateManager: ProvidableCompositionLocal<UpdateManager> = compositionLocalOf(defaultFactory = LocalUpdateManagerDefault)
val LocalDiskUsage: ProvidableCompositionLocal<ApplicationDiskUsage> = compositionLocalOf(defaultFactory = LocalDiskUsageDefault)
val LocalFeedjetManager: ProvidableCompositionLocal<FeedjetManager> = compositionLocalOf(defaultFactory = LocalFeedjetManagerDefault)
val LocalThemeManager: ProvidableCompositionLocal<ThemeManager> = compositionLocalOf(defaultFactory = LocalThemeManagerDefault)
val LocalI18n: ProvidableCompositionLocal<I18n> = compositionLocalOf(defaultFactory = LocalI18nDefault)
val LocalSnackbarManager: ProvidableCompositionLocal<SnackbarManager> = compositionLocalOf(defaultFactory = LocalSnackbarManagerDefault)
val LocalExternalResourceLoader: ProvidableCompositionLocal<ExternalResourceLoader> = compositionLocalOf(defaultFactory = LocalExternalResourceLoaderDefault)
val LocalStatisticsManager: ProvidableCompositionLocal<StatisticsManager> = compositionLocalOf(defaultFactory = LocalStatisticsManagerDefault)
val LocalEnterpriseConfigManager: ProvidableCompositionLocal<EnterpriseConfigManager> = compositionLocalOf(defaultFactory = LocalEnterpriseConfigManagerDefault)
val LocalEnterpriseInviteManager: ProvidableCompositionLocal<EnterpriseInvitationManager> = compositionLocalOf(defaultFactory = LocalEnterpriseInviteManagerDefault)
val LocalServiceManager: ProvidableCompositionLocal<ServiceManager> = compositionLocalOf(defaultFactory = LocalServiceManagerDefault)
val LocalEndUserAgreementManager: ProvidableCompositionLocal<EndUserAgreementManager> = compositionLocalOf(defaultFactory = LocalEndUserAgreementManagerDefault)
val LocalOnboardingManager: ProvidableCompositionLocal<OnboardingManager> = compositionLocalOf(defaultFactory = LocalOnboardingManagerDefault)

/** Creates every manager over [dataDir] and the window that shows them. */
fun createToolboxWindow(dataDir: Path = DataDir.path): ToolboxWindow {
    // Built first, because the statistics, application, projects, account, theme and update
    // managers all take this one instance.
    val settingsManager = SettingsManagerImpl(dataDir)
    // The same instance goes to SnackbarManagerImpl and to the window, and main later passes it to
    // exitGracefully.
    val statisticsManager = StatisticsManagerImpl(settingsManager, dataDir)
    // Shared with ProjectsManagerImpl and ApplicationDiskUsageImpl, so both work on the instance
    // the window also holds.
    val applicationManager = ApplicationManagerImpl(dataDir, settingsManager)
    val serviceManager = ServiceManagerImpl(dataDir)
    // The arguments are positional, so their order must match ToolboxWindow's parameters; swapping
    // the two lambdas would still compile.
    return ToolboxWindow(
        {}, {},
        ThemeManagerImpl(settingsManager),
        applicationManager,
        ProjectsManagerImpl(applicationManager, settingsManager, serviceManager, dataDir),
        AccountManagerImpl(settingsManager, dataDir),
        UpdateManagerImpl(settingsManager),
        ApplicationDiskUsageImpl(applicationManager, dataDir),
        OSIntegrationManagerImpl(dataDir),
        SnackbarManagerImpl(statisticsManager),
        settingsManager,
        StorageManagerImpl(dataDir),
        FeedjetManagerImpl(),
        EndUserAgreementManagerImpl(dataDir),
        ExternalResourceLoaderImpl(),
        statisticsManager,
        EnterpriseConfigManagerImpl(dataDir),
        EnterpriseInvitationManagerImpl(),
        serviceManager,
        OnboardingManagerImpl(dataDir),
    )
}

/** Shows the window over the data directory and keeps running while a tray icon can show it again. */
fun main() {
    val dataDir = DataDir.path
    // Writer 1 logs to the console and writer 2 to a file. tinylog accepts these settings only
    // before its first log entry, so they come before createToolboxWindow.
    Configuration.set("writer1", "console")
    Configuration.set("writer2", "file")
    // With data directory D, the log file is D/logs/app.log.
    Configuration.set("writer2.file", dataDir.resolve("logs").resolve("app.log").toString())
    // Append keeps lines from earlier runs instead of truncating the file at start.
    Configuration.set("writer2.append", "true")

    val toolbox = createToolboxWindow(dataDir)
    // The graphics API stored in settings is copied into skiko.renderApi, by its enum name, only
    // when it is not DEFAULT. This happens before the first show because Skiko reads that property
    // to choose its rendering backend.
    toolbox.settingsManager.settings.value.internal.graphicsApi.takeIf { it != GraphicsApi.DEFAULT }
        ?.let { System.setProperty("skiko.renderApi", it.name) }

    // Without tray support, trayIcon is null, no menu or icon is made, and main returns after
    // showing the window.
    val trayIcon = if (SystemTray.isSupported()) {
        // Placeholder art: one solid circle
        val image = BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB).apply {
            // fillOval over the full 16 by 16 bounds fills the image. dispose releases the
            // Graphics2D once drawing is done.
            createGraphics().run { color = Color(0x1264CC); fillOval(0, 0, 16, 16); dispose() }
        }
        // The label is translated once here; MenuItem keeps a plain string, so it does not follow
        // later language changes.
        val quit = MenuItem(com.jetbrains.toolbox.i18n.i18n.tr(views.MainMenuQuitItem.quitMenuStrings[2])).apply {
            // GlobalScope.launch lets the AWT event thread return at once. The window is hidden
            // and disposed before exitGracefully runs with the statistics manager.
            addActionListener { GlobalScope.launch { toolbox.hideAndDispose(); exitGracefully(toolbox.statisticsManager) } }
        }
        // No tooltip is given, and the popup menu holds only the quit item.
        val icon = java.awt.TrayIcon(image, null, PopupMenu().apply { add(quit) }).apply {
            // Auto size scales the 16 pixel image to whatever icon size the tray uses.
            isImageAutoSize = true
            addMouseListener(object : MouseAdapter() {
                override fun mouseClicked(e: MouseEvent) {
                    // Only the primary button shows the window, placed at the click's screen
                    // coordinates; other buttons do nothing in this listener.
                    if (e.button == MouseEvent.BUTTON1) toolbox.show(Point(e.xOnScreen, e.yOnScreen))
                }
            })
        }
        // SystemTray.add throws AWTException when the desktop has no usable tray, which would end
        // main before the window is shown.
        SystemTray.getSystemTray().add(icon)
        TrayIcon(icon)
    } else null

    // Set before show, so the window knows from its first display whether a tray icon exists.
    toolbox.hasTrayIcon = trayIcon != null
    // Opens the main screen; without a tray icon, this is the last step of main.
    toolbox.show(Screen.Main)
    // The tray icon can show the window again, so the program runs until it is quit
    if (trayIcon != null) runBlocking { awaitCancellation() }
}
