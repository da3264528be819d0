/*
 * Wraps an installed tool's settings in a non-scrolling View with no content padding. It reads
 * translations and the statistics manager from composition locals and hands them to
 * SettingsContent along with the model.
 */
package compose.views.tools.installed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import components.layout.View
import compose.views.tools.installed.components.ToolUpdateFooter

@Composable
fun Settings(model: ApplicationManagerModelLocalEntryModel) {
    val i18n = LocalI18n.current
    val statisticsManager = LocalStatisticsManager.current

    // The update footer shows only while the model has a default update, so a null defaultUpdate
    // hides it.
    View(
        footerVisible = model.defaultUpdate != null,
        footer = {
            ToolUpdateFooter(model)
        },
        contentPadding = PaddingValues(0.dp),
        scrollable = false
    ) {
        SettingsContent(
            tool = model,
            i18n = i18n,
            statisticsManager = statisticsManager
        )
    }
}
