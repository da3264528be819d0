/*
 * Provides a composable lambda that hosts snackbars from the given state and draws each one
 * through snackbarContent.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable

internal val snackbarHostContent: @Composable (SnackbarHostState) -> Unit = { state ->
    SnackbarHost(state, snackbar = snackbarContent)
}
