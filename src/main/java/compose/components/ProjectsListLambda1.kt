package compose.components

import androidx.compose.material.TabRowDefaults
import androidx.compose.runtime.Composable

internal val ProjectsListLambda1: @Composable (Boolean) -> Unit = {
    TabRowDefaults.Divider()
}
