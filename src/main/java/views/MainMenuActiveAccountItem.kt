/*
 * Wraps the active account so the main menu can compose it as a dropdown row; invoking it draws
 * AccountDropdownItem and ignores the row scope.
 */
package views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.accounts.JetBrainsAccount

internal class MainMenuActiveAccountItem(
    private val activeAccount: JetBrainsAccount?
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        AccountDropdownItem(activeAccount)
    }
}
