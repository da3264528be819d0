/*
 * Shows a centred progress indicator above the given message and fills the screen within the app's
 * horizontal padding. spacedBy with CenterVertically puts a 2-unit gap between the two and centres
 * the pair vertically.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

import jewel.ProgressIndicator
import jewel.unit

import unnamed.APP_HORIZONTAL_PADDING

// Screen.ModalAction: the backend's message while its modal action runs.
@Composable
fun ModalAction(message: String) {
    Column(
        Modifier.fillMaxSize().padding(horizontal = APP_HORIZONTAL_PADDING),
        verticalArrangement = Arrangement.spacedBy(2.unit, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        ProgressIndicator()
        // TextAlign.Center keeps multi-line messages centred under the indicator.
        Text(message, textAlign = TextAlign.Center)
    }
}
