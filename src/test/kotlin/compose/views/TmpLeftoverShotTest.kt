package compose.views

import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.ui.graphics.toAwtImage
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import com.jetbrains.toolbox.demo.createToolboxWindow
import compose.ApplicationWindow
import compose.Shortcut
import compose.navigation.Hotkey
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO
import navigation.Screen
import org.junit.Rule
import org.junit.Test
import androidx.compose.foundation.layout.size
import androidx.compose.ui.unit.dp

class TmpLeftoverShotTest {
    @get:Rule
    val rule = createComposeRule()
    private val window = object : ApplicationWindow {
        override val window = null
        override val handle = 0L
        override val defaultKeyAction = mutableMapOf<KeyEventType, (KeyEvent) -> Boolean>()
        override fun preventWindowFocusLoss(action: () -> Unit) = action()
        override fun addShortcut(hotkey: Hotkey, onPreviewEvent: Boolean, action: () -> Unit) = Shortcut(hotkey, onPreviewEvent, action)
        override fun removeShortcut(shortcut: Shortcut) {}
    }

    @Test
    fun shot() {
        val dataDir = Files.createTempDirectory("shot")
        Files.write(Files.createDirectories(dataDir.resolve("config/oldtool/1.0")).resolve("a"), ByteArray(5000))
        Files.write(Files.createDirectories(dataDir.resolve("caches/oldtool/1.0")).resolve("a"), ByteArray(50000))
        Files.write(Files.createDirectories(dataDir.resolve("config/other/2.1")).resolve("a"), ByteArray(500))
        val toolbox = createToolboxWindow(dataDir)
        toolbox.onboardingManager.finishTechnicalSteps {}
        toolbox.endUserAgreementManager.accepted = true
        rule.setContent { androidx.compose.foundation.layout.Box(androidx.compose.ui.Modifier.size(440.dp, 700.dp)) { toolbox.ToolboxWindowContent(SaveableStateRegistry(emptyMap()) { true }, Screen.Main, window) } }
        rule.runOnIdle { toolbox.navigator.navigate(Screen.LeftoverIDEDirectories()) }
        Thread.sleep(1500); rule.waitForIdle()
        ImageIO.write(rule.onRoot().captureToImage().toAwtImage(), "png", File("/tmp/ob-leftover1.png"))
        rule.onAllNodes(hasClickAction())[1].performClick()
        rule.waitForIdle()
        ImageIO.write(rule.onRoot().captureToImage().toAwtImage(), "png", File("/tmp/ob-leftover2.png"))
        rule.runOnIdle { toolbox.navigator.navigate(Screen.ModalAction("")) }
        rule.waitForIdle()
        ImageIO.write(rule.onRoot().captureToImage().toAwtImage(), "png", File("/tmp/ob-modal.png"))
    }
}

