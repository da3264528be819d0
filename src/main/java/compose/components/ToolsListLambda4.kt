package compose.components

import androidx.compose.runtime.Composable

internal val ToolsListLambda4: @Composable () -> Unit = {
    NewIndicator()
}
