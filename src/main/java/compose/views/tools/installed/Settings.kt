package compose.views.tools.installed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.demo.localStatisticsManager
import components.layout.View
import compose.views.tools.installed.components.ToolUpdateFooter

@Composable
fun Settings(model: ApplicationManagerModelLocalEntryModel) {
    val i18n = localI18n.current
    val statisticsManager = localStatisticsManager.current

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
