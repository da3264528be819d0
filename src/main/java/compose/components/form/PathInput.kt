/*
 * Edits a path in an input that keeps its own text state, separate from the caller's path. Below
 * the input it offers either a file-picker link or Apply and Reset buttons. Which one depends on
 * whether the edited text still equals path once trailing slashes and backslashes are trimmed from
 * both. Apply hands the edited text to onValueChange, and Reset puts path back into the input. The
 * caller's path changes only on Apply.
 */
package compose.components.form

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalI18n
import compose.components.LinkButton
import jewel.Button
import jewel.Input
import jewel.getUnit

@Composable
fun PathInput(
  path: String,
  onValueChange: (String) -> Unit,
  filePickerLabel: String,
  inputModifier: Modifier = Modifier,
  enabled: Boolean = true,
  readOnly: Boolean = false,
  label: String? = null,
  placeholder: String? = null,
  description: String? = null,
  isErrorValue: Boolean = false
) {
  val i18n = LocalI18n.current
  // Set once from path, with the cursor at the end. A later change to path does not replace the
  // text and only affects the comparison below.
  val textFieldState = remember { mutableStateOf(TextFieldValue(path, TextRange(path.length))) }
  Field(description = {
    if (description != null) {
      DescriptionEntry(description)
    }
    // While the field still holds the current path, offer the picker; once edited, offer apply and reset.
    if (getClearedPath(path) == getClearedPath(textFieldState.value.text)) {
      DescriptionEntry(content = {
        val window = LocalApplicationWindow.current
        LinkButton(
          text = filePickerLabel,
          click = FilePickerAction(window = window, path = path, pathState = textFieldState)
        )
      })
    } else {
      DescriptionEntry(content = {
        Button(
          text = i18n.tr(ButtonMessages.applyLabel),
          onClick = { onValueChange(textFieldState.value.text) },
          primary = true
        )
        Spacer(Modifier.width(getUnit(1)))
        Button(
          text = i18n.tr(ButtonMessages.resetLabel),
          onClick = { textFieldState.value = textFieldState.value.copy(text = path) },
        )
      })
    }
  }) {
    Input(
      value = textFieldState.value,
      onValueChange = { state -> textFieldState.value = state },
      modifier = inputModifier.fillMaxWidth(),
      enabled = enabled,
      readOnly = readOnly,
      label = label,
      placeholder = placeholder,
      isError = isErrorValue
    )
  }
}

private object ButtonMessages {
  const val applyLabel = ""

  const val resetLabel = ""
}

/**
 * Strips any run of trailing separators: "C:\\tools\\" becomes "C:\\tools", and "/" becomes an
 * empty string.
 */
internal fun getClearedPath(path: String) = path.trimEnd('/', '\\')
