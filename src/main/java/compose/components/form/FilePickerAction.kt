/*
 * Lets the user pick a folder in a dialog native to the running OS and writes the chosen absolute
 * path into a shared Compose text-field state. Each branch opens its own dialog and writes back
 * only when the path differs from the current text, keeping other field properties through copy.
 * On an OS matching no check, nothing happens.
 */
package compose.components.form

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.interop.NativeInteropWin32
import com.sun.jna.Pointer
import com.sun.jna.WString
import com.sun.jna.platform.win32.WinDef.HWND
import compose.ApplicationWindow
import java.awt.FileDialog
import java.io.File
import java.io.FilenameFilter
import javax.swing.JFileChooser
import javax.swing.UIManager
import org.tinylog.kotlin.Logger

internal class FilePickerAction(
  private val window: ApplicationWindow,
  private val path: String,
  private val pathState: MutableState<TextFieldValue>
) : () -> Unit {
  override fun invoke() {
    when {
      OS.isLinux() -> {
        try {
          // A look-and-feel failure is only logged; the chooser still opens.
          UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName())
        } catch (t: Throwable) {
          Logger.debug(t)
        }

        val chooser = JFileChooser()
        chooser.fileSelectionMode = JFileChooser.DIRECTORIES_ONLY
        chooser.currentDirectory = File(path)
        if (chooser.showOpenDialog(window.window) == JFileChooser.APPROVE_OPTION) {
          // Cancelling leaves the field untouched, and equal paths skip the state write.
          if (pathState.value.text != chooser.selectedFile.absolutePath) {
            pathState.value = pathState.value.copy(text = chooser.selectedFile.absolutePath)
          }
        }
      }
      OS.isWindows() -> {
        // Unlike the other branches, this picker starts from the field's current text rather than
        // path.
        val pathPart = NativeInteropWin32.selectFolder(
          HWND(Pointer.createConstant(window.handle)),
          WString(pathState.value.text)
        ).toString()
        if (pathPart != pathState.value.text) {
          pathState.value = pathState.value.copy(text = pathPart)
        }
      }
      OS.isMac() -> {
        val fileDialog = FileDialog(window.window)
        fileDialog.directory = path
        // The filter makes the dialog list only directories.
        fileDialog.filenameFilter = FilenameFilter { dir, name ->
          java.io.File(dir, name).isDirectory
        }
        fileDialog.isVisible = true
        if (fileDialog.file != null) {
          var selectedFile = java.io.File(fileDialog.directory, fileDialog.file)
          // A regular file falls back to its folder, e.g. /a/b/x.txt becomes /a/b.
          if (!selectedFile.isDirectory) {
            selectedFile = selectedFile.parentFile
          }
          val pathPart = selectedFile.absolutePath
          if (pathPart != pathState.value.text) {
            pathState.value = pathState.value.copy(text = pathPart)
          }
        }
      }
    }
  }
}
