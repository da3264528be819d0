package compose.views

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.datamodel.Theme

/**
 * A (Theme) -> Unit callback that stores the chosen theme into the MutableState it was built with.
 * Callers can remember one instance per state.
 */
class SelectedThemeSetter(private val selectedDelegate: MutableState<Theme>) : (Theme) -> Unit {
    override operator fun invoke(theme: Theme) {
        selectedDelegate.value = theme
    }
}
