package compose.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

/**
 * Menu anchor: shows the more icon and, for installed tools, the first-IDE-installed
 * callout unless onboarding is suppressed.
 * */
internal class InstalledToolMenuContent(
    private val entry: ApplicationManagerModelLocalEntryModel, private val suppressOnboarding: Boolean
) {

    @Composable
    operator fun invoke(menuId: String) {
        if (entry.isInstalled) {
            MoreIcon(menuId)
            if (suppressOnboarding) return
            FirstIDEInstalledCallout()
        } else {
            MoreIcon(menuId)
        }
    }
}
