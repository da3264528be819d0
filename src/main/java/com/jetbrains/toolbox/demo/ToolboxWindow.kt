/*
 * Shows and hides one Compose window. It creates the window on demand and disposes it a set time
 * after it is hidden, so a quick show can reuse it. show() does its window work on the Swing event
 * thread: with no live window it calls create(), which sizes and places the window, wires focus
 * and key handling and composes ToolboxWindowContent; with a live window it shows it again or
 * hides it. hideWindow() hides the window at once, calls onWindowHidden and schedules
 * closeWindowJob, which disposes the window and clears myWindow, composeApplicationWindow and
 * focusListener; show() cancels that job when the window is wanted again. Saveable composable
 * state written on hide is kept in savedState and restored into the next window, and key events
 * pass through ComposeApplicationWindow to the shortcuts registered by ApplicationShortcuts.
 */
package com.jetbrains.toolbox.demo

import unnamed.DisposableSignalSubscription
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.LocalSaveableStateRegistry
import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.EndUserAgreementManager
import com.jetbrains.toolbox.ExternalResourceLoader
import com.jetbrains.toolbox.FeedjetManager
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.Point
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.ThemeManager
import com.jetbrains.toolbox.UpdateManager
import com.jetbrains.toolbox.exitGracefully
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.enterprise.EnterpriseConfigManager
import com.jetbrains.toolbox.enterprise.EnterpriseInvitationManager
import com.jetbrains.toolbox.interop.NativeInteropMacOs
import com.jetbrains.toolbox.manager.OnboardingManager
import com.jetbrains.toolbox.manager.ProjectsManager
import com.jetbrains.toolbox.manager.ServiceManager
import com.jetbrains.toolbox.manager.StatisticsManager
import com.jetbrains.toolbox.manager.StorageManager
import com.jetbrains.toolbox.platform.setupWindowPlatformSpecific
import compose.ApplicationWindow
import compose.Shortcut
import compose.SnackbarManagerImpl
import compose.navigation.Hotkey
import compose.navigation.Navigator
import compose.navigation.checkForUpdates
import compose.navigation.navigateBack
import compose.navigation.navigateToKitchenSink
import compose.navigation.navigateToSettings
import compose.navigation.quitApp
import java.awt.Color
import java.awt.Dimension
import java.awt.Frame
import java.awt.GraphicsEnvironment
import java.awt.Insets
import java.awt.MouseInfo
import java.awt.Rectangle
import java.awt.Toolkit
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.util.Locale
import javax.imageio.ImageIO
import javax.swing.JFrame
import javax.swing.SwingUtilities
import javax.swing.WindowConstants
import jewel.JewelTheme
import jewel.darkTheme
import jewel.lightTheme
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.swing.Swing
import navigation.NavigatorImpl
import navigation.Screen
import org.tinylog.kotlin.Logger
import org.xnap.commons.i18n.I18nFactory
import unnamed.APP_WINDOW_HEIGHT
import unnamed.APP_WINDOW_HEIGHT_SCREEN_RATIO
import unnamed.APP_WINDOW_WIDTH

/**
 * onWindowShown is called from show() and through the focus listener built in create();
 * onWindowHidden is called from hideWindow(). The managers feed the composed screens, the
 * shortcuts and the navigation subscriptions.
 */
class ToolboxWindow(
    internal val onWindowShown: () -> Unit,
    internal val onWindowHidden: () -> Unit,
    internal val themeManager: ThemeManager,
    internal val applicationManager: ApplicationManager,
    internal val projectsManager: ProjectsManager<ApplicationManagerModelProjectEntry>,
    internal val accountManager: AccountManager,
    internal val updateManager: UpdateManager,
    internal val diskUsage: ApplicationDiskUsage,
    internal val osIntegrationManager: OSIntegrationManager,
    internal val snackbarManager: SnackbarManagerImpl,
    internal val settingsManager: SettingsManager,
    internal val storageManager: StorageManager,
    internal val feedjetManager: FeedjetManager,
    internal val endUserAgreementManager: EndUserAgreementManager,
    internal val resourceLoader: ExternalResourceLoader,
    internal val statisticsManager: StatisticsManager,
    internal val enterpriseConfigManager: EnterpriseConfigManager,
    internal val enterpriseInviteManager: EnterpriseInvitationManager,
    internal val serviceManager: ServiceManager,
    internal val onboardingManager: OnboardingManager
) : CoroutineScope {

    companion object {
        /**
         * Milliseconds; on Windows a non-forced show() arriving within this time of the last show
         * or hide is ignored.
         */
        private const val WINDOW_REUSE_THRESHOLD = 250L
        /**
         * Point.zero also means that no location was given: show() does not store it, and
         * fitWindowIntoScreen() then places the window on the mouse pointer's screen.
         */
        private val DEFAULT_LOCATION = Point.zero

        private val STRING_MASK = intArrayOf(9, 103, 120, 30, 74, 2, 53)
        private val HIDE_WINDOW_STRING_MASK = intArrayOf(9, 35, 39, 65, 3, 106, 58)

        // Text constants are kept encoded and unpacked once when the class is loaded
        @Suppress("UNCHECKED_CAST")
        private val STRINGS: Array<String> = arrayOfNulls<String>(48).also { table ->
            val next = unpackStrings(table, 0, "", 0x11, 74, STRING_MASK)
            // The second call starts at the index the first call returned, so both blobs fill one
            // table in order.
            unpackStrings(table, next, "", 0x1d, 55, STRING_MASK)
        } as Array<String>

        /**
         * A separate table with its own mask; hideWindow() uses its entries for log messages.
         */
        @Suppress("UNCHECKED_CAST")
        private val HIDE_WINDOW_STRINGS: Array<String> = arrayOfNulls<String>(3).also { table ->
            unpackStrings(table, 0, "", 0x15, 62, HIDE_WINDOW_STRING_MASK)
        } as Array<String>

        // Each chunk after the first is prefixed by one char holding its length
        private fun unpackStrings(
            table: Array<String?>,
            start: Int,
            blob: String,
            firstLength: Int,
            key: Int,
            mask: IntArray
        ): Int {
            // An empty blob fills the table from start onward and returns the table size.
            if (blob.isEmpty()) return table.size.also { table.fill("", start) }
            var index = start
            // position starts at -1 because each pass first steps over one char, which is the
            // length prefix for every chunk after the first. Example: firstLength 3 and a 6-char
            // blob whose char 3 holds 2 read chunks [0,3) and [4,6); position 6 then ends the loop
            // and start + 2 is returned.
            var position = -1
            var length = firstLength
            while (true) {
                position++
                table[index++] = decodeString(blob.substring(position, position + length), key, mask)
                position += length
                if (position >= blob.length) return index
                length = blob[position].code
            }
        }

        private fun decodeString(text: String, key: Int, mask: IntArray): String {
            val chars = text.toCharArray()
            // A single-char string is XORed with mask[6] one extra time before the common pass.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor mask[6]).toChar()
            }
            for (i in chars.indices) {
                // Each char is XORed with key combined with mask entry i mod 7, so the mask
                // repeats every seven chars: char 8 uses mask[1].
                chars[i] = (chars[i].code xor (key xor mask[i % 7])).toChar()
            }
            // Interning makes equal decoded strings share one instance.
            return String(chars).intern()
        }
    }

    /**
     * Outlives each ComposeWindow. It is filled by registry.performSave() when the focus listener
     * reports the window hidden and read by the next registry built in create(), so
     * rememberSaveable values such as the navigator survive a dispose and re-create.
     */
    private val savedState = mutableMapOf<String, List<Any?>>()

    /**
     * Set only by show() with a non-default location; create() and a later show() place the window
     * from it.
     */
    private var lastKnownLocation = DEFAULT_LOCATION
    /**
     * Time in ms of the last accepted show() or focus-driven hide, compared against
     * WINDOW_REUSE_THRESHOLD.
     */
    private var lastShowStateChange: Long = 0L

    private var focusListener: ToolboxWindowFocusListener? = null
    /**
     * Pending delayed disposal from hideWindow(); show() cancels it so the window can be reused.
     */
    private var closeWindowJob: Job? = null
    private var composeApplicationWindow: ComposeApplicationWindow? = null
    /**
     * Null whenever no window exists; show() uses this to choose between create() and reuse.
     */
    private var myWindow: ComposeWindow? = null

    /**
     * Reassigned on each composition of ToolboxWindowContent; reading it before the first
     * composition throws.
     */
    lateinit var navigator: NavigatorImpl

    /** Without a tray icon that could show it again, the window behaves as in window mode. */
    var hasTrayIcon = true

    /**
     * Any failure to read the resource is logged and leaves icon null, so windows get no icon
     * image.
     */
    private val icon = try {
        ImageIO.read(Thread.currentThread().contextClassLoader.getResourceAsStream(STRINGS[3]))
    } catch (t: Throwable) {
        Logger.error(t)
        null
    }

    private var dummyComponent: JFrame? = null

    /**
     * Each access builds a new SupervisorJob, so coroutines launched here share no parent job and
     * a failure in one leaves the others running; work defaults to the IO dispatcher.
     */
    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + Dispatchers.IO

    fun create(initialScreen: Screen = Screen.Main) {
        // The hidden, zero-size, far off-screen frame is created only once and kept across window
        // re-creations.
        if (dummyComponent == null)
            dummyComponent = JFrame().apply {
                defaultCloseOperation = WindowConstants.HIDE_ON_CLOSE
                size = Dimension(0, 0)
                location = java.awt.Point(-1000000, -1000000)
                isVisible = false
            }

        // r is the window size and w its top-left position, both clamped to the chosen screen when
        // its bounds are known.
        val (r, w) = fitWindowIntoScreen(lastKnownLocation)
        val settings = settingsManager.settings.value
        // Without a tray icon the window is forced into window mode, which keeps OS decorations on
        // every platform.
        val localUI = if (hasTrayIcon) settings.ui else settings.ui.copy(windowMode = true)

        val window: ComposeWindow = ComposeWindow().apply {
            title = STRINGS[0]
            iconImage = this@ToolboxWindow.icon
            isResizable = false
            // Mac windows always keep decorations; on other platforms only window mode has them.
            isUndecorated = !OS.isMac() && !localUI.windowMode
            setSize(r.width, r.height)
            location = java.awt.Point(w.x, w.y)
            defaultCloseOperation = WindowConstants.HIDE_ON_CLOSE
            val color = if (themeManager.isDarkTheme) darkTheme.background
            else lightTheme.background
            // The background is taken from the Jewel theme in use before any content is composed.
            background = Color(color.red, color.green, color.blue, color.alpha)
        }

        // canBeSaved returns true for every value, so everything rememberSaveable stores goes into
        // savedState.
        val registry: SaveableStateRegistry = SaveableStateRegistry(savedState) { true }

        val onShown: (ComposeWindow) -> Unit = { onWindowShown() }
        // Hiding stamps lastShowStateChange, so a Windows show() right afterwards is ignored, and
        // saves composable state for the next window.
        val onHidden: (ComposeWindow) -> Unit = { comp ->
            hideWindow(comp)
            lastShowStateChange = System.currentTimeMillis()
            savedState.putAll(registry.performSave())
        }

        focusListener = ToolboxWindowFocusListener(localUI.windowMode, onShown, onHidden)
        window.addWindowFocusListener(focusListener)
        // Closing only hides the window; hideWindow() disposes it later.
        window.addWindowListener(object : WindowAdapter() {
            override fun windowClosing(e: WindowEvent?) {
                hideWindow(window)
            }
        })
        window.isAutoRequestFocus = true
        window.preferredSize = Dimension(r.width, r.height)
        // pack() makes the window displayable at its preferred size before setContent.
        window.pack()

        // Mac gets platform setup before the content is set and again after the window is shown;
        // other platforms get it only after.
        if (OS.isMac()) {
            window.setupWindowPlatformSpecific(localUI.windowMode)
        }

        val composeApplicationWindow = ComposeApplicationWindow(window, focusListener)

        // Preview key events reach the shortcuts before the focused composables, and normal key
        // events reach them after.
        window.setContent(
            onPreviewKeyEvent = { composeApplicationWindow.onPreviewKeyEvent(it) },
            onKeyEvent = { composeApplicationWindow.onKeyEvent(it) }
        ) {
            ToolboxWindowContent(registry, initialScreen, composeApplicationWindow)
        }

        // Stored so hideWindow() can dispose it together with the window.
        this.composeApplicationWindow = composeApplicationWindow
        window.isVisible = true
        // Location and size are applied again once the window is visible.
        window.location = java.awt.Point(w.x, w.y)
        window.setSize(r.width, r.height)
        window.toFront()
        window.setupWindowPlatformSpecific(localUI.windowMode)
        // Logs which rendering API the Compose window uses.
        Logger.info(STRINGS[19] + window.renderApi)
        myWindow = window
    }

    @Composable
    fun ToolboxWindowContent(
        saveableStateRegistry: SaveableStateRegistry,
        initialScreen: Screen,
        composeApplicationWindow: ApplicationWindow
    ) {
        // Provides the registry built from savedState, so rememberSaveable calls below restore the
        // values saved when the last window was hidden.
        CompositionLocalProvider(LocalSaveableStateRegistry provides saveableStateRegistry) {
            // Onboarding takes priority over the end-user agreement, which takes priority over the
            // requested screen.
            val parentScreen =
                if (!onboardingManager.technicalOnboardingFinished.value) {
                    Screen.Onboarding
                } else if (!endUserAgreementManager.accepted) {
                    Screen.EndUserAgreement
                } else {
                    initialScreen
                }
            // rememberSaveable restores a saved NavigatorImpl from the registry, so a new window
            // resumes on the earlier navigator; otherwise it starts at parentScreen. Each tab
            // change writes the selected main tab to storage.
            navigator = rememberSaveable {
                NavigatorImpl(
                    parentScreen, storageManager,
                    onAfterTabChange = { tab -> storageManager.storage.update { it.copy(selectedMainPageTab = tab) } },
                    onAfterNavigate = { Logger.info(it.toString()) },
                )
            }

            LaunchedEffect(parentScreen) {
                // Onboarding and the agreement refuse navigation, so the change of parent screen is forced
                navigator.navigate(parentScreen, true)
            }

            val model by applicationManager.state.collectAsState()
            val settingsState = settingsManager.settings.collectAsState()
            // remember, keyed on the settings state, holds one lambda; derivedStateOf reruns it
            // only when settingsState.value changes, so the I18n is rebuilt with READ_PROPERTIES
            // or FALLBACK when the UI language changes.
            val uii18n by derivedStateOf(remember(settingsState) {
                {
                    I18nFactory.getI18n(
                        ToolboxWindow::class.java,
                        Locale.forLanguageTag(settingsState.value.ui.language.tag),
                        I18nFactory.READ_PROPERTIES or I18nFactory.FALLBACK
                    )
                }
            })

            // Each subscription turns a manager signal into navigation. On an account signal, a
            // current Settings screen flagged navigateBackOnLogin is left with back().
            DisposableSignalSubscription {
                accountManager.subscribe {
                    val screen = navigator.current.value
                    if (screen is Screen.Settings && screen.navigateBackOnLogin) navigator.back()
                }
            }
            // Enterprise invitation signals and enterprise config signals both open the same
            // proposal screen with the value received.
            DisposableSignalSubscription { enterpriseInviteManager.subscribe { navigator.navigate(Screen.ProposeEnterpriseConfig(it)) } }
            DisposableSignalSubscription { enterpriseConfigManager.subscribe { navigator.navigate(Screen.ProposeEnterpriseConfig(it)) } }
            DisposableSignalSubscription { serviceManager.subscribe { navigator.navigate(Screen.ServiceOverview(it)) } }
            DisposableSignalSubscription { osIntegrationManager.subscribe { navigator.navigate(Screen.ProposeInstall(it)) } }

            val updateStatus by updateManager.status.collectAsState()

            // Keyed on the window, so the shortcuts are registered once for each created window,
            // on its own ComposeApplicationWindow.
            remember(composeApplicationWindow) { ApplicationShortcuts(composeApplicationWindow, navigator, applicationManager, settingsManager) }
            // The SnackbarHostState itself goes through rememberSaveable and so into savedState;
            // connect() runs on every recomposition.
            val scaffoldState = rememberScaffoldState(snackbarHostState = rememberSaveable { SnackbarHostState() })
            snackbarManager.connect(scaffoldState.snackbarHostState)

            DisposableSignalSubscription { feedjetManager.subscribe { navigator.navigate(Screen.WhatsNewInCurrentApp(it)) } }

            // The theme follows themeManager.isDarkTheme at composition time.
            JewelTheme(themeManager.isDarkTheme) {
                navigation.Content(
                    composeApplicationWindow,
                    this@ToolboxWindow,
                    uii18n,
                    scaffoldState,
                    model,
                    updateStatus
                )
            }
        }
    }

    /**
     * Adapts a ComposeWindow to ApplicationWindow: keeps the ordered shortcut list and the default
     * key actions, and can switch off focusListener while an action runs. It detaches once the
     * window is closed.
     */
    class ComposeApplicationWindow(
        appWindow: ComposeWindow,
        private val focusListener: ToolboxWindowFocusListener?
    ) : ApplicationWindow {
        private var _appWindow: ComposeWindow? = appWindow
        private val shortcuts = ArrayList<Shortcut>()
        /**
         * Insertion-ordered fallback handlers by event type, used by onKeyEvent when no shortcut
         * matches.
         */
        override val defaultKeyAction: MutableMap<KeyEventType, (KeyEvent) -> Boolean> = LinkedHashMap()

        init {
            // After windowClosed the shortcut list is cleared and window returns null.
            appWindow.addWindowListener(object : WindowAdapter() {
                override fun windowClosed(e: WindowEvent) {
                    dispose()
                }
            })
        }

        override val window: Frame?
            get() = _appWindow

        /**
         * Valid only while attached; after dispose() the non-null assertion throws.
         */
        override val handle: Long
            get() = _appWindow!!.windowHandle

        fun dispose() {
            shortcuts.clear()
            _appWindow = null
        }

        fun onPreviewKeyEvent(key: KeyEvent): Boolean {
            if (key.type == KeyEventType.KeyDown) {
                // Only shortcuts flagged for preview events match here; the first in registration
                // order wins, and a match consumes the event.
                val shortcut = shortcuts.firstOrNull { it.hotkey.matches(key) && it.isOnPreviewEvent }
                if (shortcut != null) {
                    shortcut.action()
                    return true
                }
                return false
            }
            return false
        }

        fun onKeyEvent(key: KeyEvent): Boolean {
            if (key.type == KeyEventType.KeyDown) {
                // Non-preview shortcuts match only on key down. When none matches, or for key up
                // and other event types, the defaultKeyAction handler for that type decides, and
                // false is returned when there is none.
                val shortcut = shortcuts.firstOrNull { it.hotkey.matches(key) && !it.isOnPreviewEvent }
                if (shortcut != null) {
                    shortcut.action()
                    return true
                }
                return defaultKeyAction[key.type]?.invoke(key) ?: false
            }
            return defaultKeyAction[key.type]?.invoke(key) ?: false
        }

        override fun preventWindowFocusLoss(action: () -> Unit) {
            if (focusListener != null) {
                // Focus handling is off while action runs. Re-enabling is posted to the Swing
                // dispatcher, so it runs after the current event handling, and on Windows only
                // after a further 200 ms.
                focusListener.enabled = false
                action()
                GlobalScope.launch(Dispatchers.Swing) {
                    if (OS.isWindows()) {
                        delay(200L)
                    }
                    focusListener.enabled = true
                }
            } else {
                action()
            }
        }

        override fun addShortcut(hotkey: Hotkey, onPreviewEvent: Boolean, action: () -> Unit): Shortcut {
            val shortcut = Shortcut(hotkey, onPreviewEvent, action)
            // Appended, so for the same hotkey an earlier shortcut takes precedence over later
            // ones.
            shortcuts.add(shortcut)
            return shortcut
        }

        override fun removeShortcut(shortcut: Shortcut) {
            shortcuts.remove(shortcut)
        }
    }

    /**
     * Null when pointer info is unavailable or the query throws, for example in a headless
     * environment.
     */
    private fun getMouseLocation(): Point? {
        return try {
            val mouseLocation = MouseInfo.getPointerInfo()?.location
            if (mouseLocation == null) null
            else com.jetbrains.toolbox.Point(mouseLocation.x, mouseLocation.y)
        } catch (throwable: Throwable) {
            null
        }
    }

    /**
     * Returns the window size and top-left offset for the screen containing location, or for the
     * mouse pointer's screen when location is Point.zero.
     */
    private fun fitWindowIntoScreen(location: Point) =
        let {
            val (rectangle, border) = if (location == Point.zero) {
                val mouse = getMouseLocation() ?: Point.zero
                getDisplaySize(mouse)
            } else {
                getDisplaySize(location)
            }

            // Height is the screen height times APP_WINDOW_HEIGHT_SCREEN_RATIO, capped at
            // APP_WINDOW_HEIGHT, and is APP_WINDOW_HEIGHT when no screen is known; width is always
            // APP_WINDOW_WIDTH.
            val rect = IntSize(
                APP_WINDOW_WIDTH,
                minOf(
                    (rectangle?.height?.toDouble()?.times(APP_WINDOW_HEIGHT_SCREEN_RATIO))?.toInt() ?: APP_WINDOW_HEIGHT,
                    APP_WINDOW_HEIGHT
                )
            )

            // Without a given location the window anchors at the screen's top-right corner, or at
            // its bottom-right corner on Windows; the clamp below pulls it back inside.
            val pt = if (location == Point.zero && rectangle != null)
                if (OS.isWindows()) Point(rectangle.x + rectangle.width, rectangle.y + rectangle.height)
                else Point(rectangle.x + rectangle.width, rectangle.y)
            else location

            // Clamps the anchor so the whole window stays inside the screen minus its insets.
            // Example on Windows: a 1920x1080 screen at 0,0 with a 40-pixel bottom inset and a
            // window W wide and H high turns the anchor (1920, 1080) into (1920 - W, 1040 - H).
            val wnd = if (rectangle != null) {
                IntOffset(
                    (pt.x.coerceIn(
                        rectangle.x + border.left,
                        rectangle.x + rectangle.width - border.right - rect.width
                    )),
                    pt.y.coerceIn(
                        rectangle.y + border.top,
                        rectangle.y + rectangle.height - border.bottom - rect.height
                    )
                )
            } else {
                // With no screen information the point is used unclamped.
                IntOffset(pt.x, pt.y)
            }

            Logger.info(STRINGS[34] + rect + STRINGS[15] + location + STRINGS[8] + wnd)
            rect to wnd
        }

    /**
     * A forced show at the stored or default location, which bypasses the Windows reuse threshold.
     */
    fun show(initialScreen: Screen = Screen.Main) = show(DEFAULT_LOCATION, initialScreen, true)

    /**
     * Hiding and disposal run later on the Swing event thread.
     */
    fun hideAndDispose() {
        if (myWindow != null)
            SwingUtilities.invokeLater {
                myWindow?.isVisible = false
                myWindow?.dispose()
            }
    }

    fun show(location: Point = DEFAULT_LOCATION, initialScreen: Screen = Screen.Main, forceShow: Boolean = false) {
        val now = System.currentTimeMillis()
        val interval = now - lastShowStateChange
        // Example: on Windows, a non-forced show() 100 ms after the last show or hide is dropped
        // and logged, while one at 300 ms proceeds.
        if (OS.isWindows() && interval < WINDOW_REUSE_THRESHOLD && !forceShow) {
            return Logger.info(STRINGS[25] + interval + STRINGS[32])
        }
        lastShowStateChange = now
        // The default location is never stored, so an earlier explicit location stays in effect.
        if (location != DEFAULT_LOCATION) {
            lastKnownLocation = location
        }
        SwingUtilities.invokeLater {
            val window = myWindow
            if (window == null) {
                if (OS.isMac()) {
                    NativeInteropMacOs.allowActivation()
                }
                create(initialScreen)
                // In window mode onWindowShown is not called here right after create().
                if (!settingsManager.settings.value.ui.windowMode) {
                    onWindowShown()
                }
                return@invokeLater
            }

            Logger.debug(STRINGS[27])
            // Cancels a pending delayed dispose, so the still-existing window is reused rather
            // than torn down.
            closeWindowJob?.cancel()
            closeWindowJob = null

            // A visible window with no force is hidden, so repeated non-forced show() calls toggle
            // it.
            if (forceShow || !window.isVisible) {
                // The window is re-placed only when a location was given at some point; otherwise
                // it keeps its position.
                if (lastKnownLocation != DEFAULT_LOCATION) {
                    val (size, loc) = fitWindowIntoScreen(lastKnownLocation)
                    window.setLocation(loc.x, loc.y)
                    window.setSize(size.width, size.height)
                }
                window.isVisible = true
                window.toFront()

                val settings = settingsManager.settings.value
                window.setupWindowPlatformSpecific(settings.ui.windowMode)

                if (OS.isMac()) {
                    NativeInteropMacOs.allowActivation()
                }

                onWindowShown()
            } else {
                hideWindow(window)
            }
        }
    }

    /**
     * Returns at once when the window is already hidden. Otherwise the window is hidden and
     * onWindowHidden is called right away, while disposal is deferred to closeWindowJob.
     */
    private fun hideWindow(window: ComposeWindow) {
        Logger.info(STRINGS[28])
        if (!window.isVisible) return
        closeWindowJob?.cancel()
        closeWindowJob = launch(Dispatchers.Swing) {
            // In tray mode disposal waits reuseWindowTimeoutMillis, with negative values treated
            // as 0, so a show() within that time can cancel it and reuse the window. In window
            // mode, or without a tray icon, there is no wait.
            if (hasTrayIcon && !settingsManager.settings.value.ui.windowMode) {
                val settings = settingsManager.settings.value
                delay(settings.internal.reuseWindowTimeoutMillis.coerceAtLeast(0))
            }
            Logger.debug(HIDE_WINDOW_STRINGS[0])
            try {
                window.isVisible = false
                window.dispose()
            } catch (t: Throwable) {
                Logger.error(t, HIDE_WINDOW_STRINGS[1])
            }
            // Clears every window reference, so the next show() takes the create() path.
            if (focusListener != null) {
                runCatching {
                    window.removeWindowFocusListener(focusListener)
                }
                focusListener = null
            }
            composeApplicationWindow?.dispose()
            composeApplicationWindow = null
            myWindow = null
            closeWindowJob = null
            // Requests garbage collection on the IO dispatcher after the dispose.
            launch(Dispatchers.IO) { System.gc() }
        }
        window.isVisible = false
        onWindowHidden()
    }

    /**
     * Registers the window-level shortcuts; ToolboxWindowContent calls it once for each created
     * window.
     */
    private fun ApplicationShortcuts(
        window: ApplicationWindow,
        navigator: Navigator,
        applicationManager: ApplicationManager,
        settings: SettingsManager
    ) {
        // Registered for normal key events, so focused composables get the key first.
        window.addShortcut(navigateBack, false) {
            navigator.navigateBack()
        }
        window.addShortcut(navigateToSettings) {
            statisticsManager.event(
                Counters.UI.SelfSettings,
                EventAction.open + EventGenerator.hotkey
            )
            navigator.navigate(Screen.Settings())
        }
        // The kitchen-sink shortcut exists only on snapshot builds or with the internal setting
        // on, and this is checked once, at registration.
        if (Build.isSNAPSHOT || settings.settings.value.internal.allowKitchenSink) {
            window.addShortcut(navigateToKitchenSink) {
                navigator.navigateToKitchenSink()
            }
        }
        // The update check and quit run as coroutines on this scope's IO dispatcher, so the key
        // handler returns at once.
        window.addShortcut(checkForUpdates) {
            launch {
                applicationManager.checkForUpdates()
            }
        }
        window.addShortcut(quitApp) {
            launch {
                exitGracefully(statisticsManager)
            }
        }
    }

    /**
     * Returns the bounds and insets of the screen containing location, falling back to the first
     * screen.
     */
    private fun getDisplaySize(location: Point): Pair<Rectangle?, Insets> {
        return try {
            val allDevices = GraphicsEnvironment.getLocalGraphicsEnvironment().screenDevices
            val allScreens = allDevices.map { it.defaultConfiguration }
            Logger.info(STRINGS[40] + allScreens.joinToString { it.toString() })
            val locationScreen = allScreens.firstOrNull { it.bounds.contains(location.x, location.y) }
                ?: allScreens.first()
            val screenBounds = locationScreen?.bounds
            val border = locationScreen?.let { Toolkit.getDefaultToolkit().getScreenInsets(it) }
                ?: Insets(0, 0, 0, 0)
            Logger.info(STRINGS[36] + screenBounds + STRINGS[16] + border + STRINGS[41] + location)
            screenBounds to border
        } catch (t: Throwable) {
            Logger.warn(STRINGS[31] + t.message)
            null to Insets(0, 0, 0, 0)
        }
    }
}
