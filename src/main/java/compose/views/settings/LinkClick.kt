package compose.views.settings

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.OSIntegrationManager
import compose.ApplicationWindow
import java.awt.FileDialog
import java.io.File

// Loads an HTML file the user picks, to show it as release notes.
internal class LinkClick(
    private val osIntegrationManager: OSIntegrationManager,
    private val response: MutableState<String>,
    private val window: ApplicationWindow,
) : () -> Unit {
    override fun invoke() {
        val dialog = FileDialog(window.window).apply { isVisible = true }
        val file = dialog.file ?: return
        response.value = File(dialog.directory, file).readText()
    }
}
