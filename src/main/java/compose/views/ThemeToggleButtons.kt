/*
 * Shows three toggle buttons for Light, System and Dark themes and writes the chosen theme back to
 * the shared settings. The selection starts from the theme stored in settings, lives in remembered
 * local state, and is changed through a SelectedThemeSetter. Button labels come from a file-level
 * table that decodeStrings builds once by decoding two packed literals. Each literal is cut into
 * length-prefixed chunks, and each chunk goes through toMaskedChars and then decodeString.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import com.jetbrains.toolbox.datamodel.Theme
import com.jetbrains.toolbox.demo.LocalSettingsManager
import kotlinx.coroutines.flow.update

import compose.jewel.ToggleButtonGroup
import compose.jewel.ToggleButtonItem

@Composable
fun RowScope.ToggleButtons() {
   val settingsManager = LocalSettingsManager.current
   // The initial value is read from settings only on first composition; later changes to settings
   // do not reset this state.
   val selectedCategoryState = remember { mutableStateOf(settingsManager.settings.value.ui.theme) }
   val selectedCategory = selectedCategoryState.value
   // Labels use table indices 4, 0 and 2 for Light, System and Dark.
   val items = listOf(ToggleButtonItem(Theme.Light, decodedStrings[4]), ToggleButtonItem(Theme.System, decodedStrings[0]), ToggleButtonItem(Theme.Dark, decodedStrings[2]))
   // Keying remember on the state object gives ToggleButtonGroup the same setter instance across
   // recompositions.
   val onThemeSelected = remember(selectedCategoryState) { SelectedThemeSetter(selectedCategoryState) }
   ToggleButtonGroup(selectedCategory, items, onThemeSelected)
   // The chosen theme becomes the window's theme.
   LaunchedEffect(selectedCategory) { settingsManager.settings.update { it.copy(ui = it.ui.copy(theme = selectedCategory)) } }
}

private val decodedStrings = decodeStrings()

// Builds the string table from two encoded literals: each chunk is preceded by its length,
// the first literal is decoded with key 92, the second with key 77.
private fun decodeStrings() : Array<String> {
   // There are six slots, and decodedStringIndex keeps counting across both literals.
   val strings = arrayOfNulls<String>(6)
   var decodedStringIndex = 0
   var encoded = ""
   // An empty first literal returns six empty strings before the second literal is considered.
   if (encoded.isEmpty()) return Array(6) { "" }
   // The first literal's first chunk is 6 chars long. The second literal's first chunk, set below,
   // is 5.
   var expectedIntermediateCharsSize = 6
   var index = -1
   var hash = 92
   var secondPart = false
   while (true) {
      index++
      val intermediateChars = toMaskedChars(encoded.substring(index, index + expectedIntermediateCharsSize).toCharArray())
      strings[decodedStringIndex++] = decodeString(hash, intermediateChars)
      index += expectedIntermediateCharsSize
      if (index < encoded.length) {
         expectedIntermediateCharsSize = encoded[index].code
         continue
      }
      // The flag ensures exactly two literals are read. After the first is exhausted, the state is
      // reset to index -1 and the second literal's values.
      if (secondPart) {
         break
      }
      secondPart = true
      encoded = ""
      expectedIntermediateCharsSize = 5
      index = -1
      hash = 77
   }
   @Suppress("UNCHECKED_CAST")
   return strings as Array<String>
}

private fun toMaskedChars(decodedChars: CharArray) : CharArray {
   return if (decodedChars.size < 2) {
      // Only a one-char array gets this extra XOR with 99; longer arrays are returned untouched.
      decodedChars[0] = (decodedChars[0].code xor 99).toChar()
      decodedChars
   } else {
      decodedChars
   }
}

private fun decodeString(hash: Int, intermediateChars: CharArray) : String {
   for (index in intermediateChars.indices) {
      val mask = when (index % 7) {
         0 -> 73
         1 -> 116
         2 -> 127
         3 -> 116
         4 -> 75
         5 -> 33
         else -> 99
      }
      // The mask follows index % 7 and is combined with hash, so position 0 of the first literal
      // uses 92 xor 73.
      intermediateChars[index] = (intermediateChars[index].code xor (hash xor mask)).toChar()
   }
   return String(intermediateChars).intern()
}
