/*
 * Acts as a no-argument function that opens a native file dialog over the application window and,
 * when a file is picked, writes the file's whole text into the shared response state.
 */
package compose.views.settings

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.OSIntegrationManager
import compose.ApplicationWindow
import java.awt.FileDialog
import java.io.File

// Loads an HTML file the user picks, to show it as release notes.
internal class OpenHtmlFileAction(
    private val osIntegrationManager: OSIntegrationManager,
    private val response: MutableState<String>,
    private val window: ApplicationWindow,
) : () -> Unit {
    // The desktop's own dialog is no window of the program's, so the popup must not hide while it is open.
    override fun invoke() = window.preventWindowFocusLoss {
        // Showing an AWT FileDialog blocks until it closes, so the file is read only after the
        // choice. On cancel, file is null and the response keeps its value.
        val dialog = FileDialog(window.window).apply { isVisible = true }
        dialog.file?.let { response.value = File(dialog.directory, it).readText() }
    }
}
