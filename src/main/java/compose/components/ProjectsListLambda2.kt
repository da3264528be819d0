package compose.components

import androidx.compose.runtime.Composable
import compose.jewel.TooltipArea

internal val ProjectsListLambda2: @Composable (String) -> Unit = { iconDescription ->
    TooltipArea(iconDescription) {
        `ProjectsList$IconLamba`(iconDescription)()
    }
}
