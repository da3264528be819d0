/*
 * Builds the account card from three account-manager flows: the sign-in loading flag, the
 * signed-in accounts and the active enterprise account. Each flow is collected as state, so any
 * change recomposes the card. Only the first account is shown. The loader and the anonymous card
 * fade in and out on their conditions, while the signed-in card appears without animation.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.accounts.enterprise
import com.jetbrains.toolbox.accounts.jba
import com.jetbrains.toolbox.demo.LocalI18n
import compose.components.Avatar
import compose.components.LinkButton
import compose.components.decorations.FadeInOut
import compose.components.decorations.SecondaryText
import compose.components.layout.Card
import jewel.Button
import jewel.unit
import kotlinx.coroutines.launch

// The account card: a loader while the sign-in service answers, the anonymous card, or the signed-in account;
// below it the organisation of an enterprise sign-in, which the user can leave.
@Composable
fun AccountCard(accountManager: AccountManager, modifier: Modifier = Modifier) {
    val i18n = LocalI18n.current
    val jba = accountManager.jba
    val loading by jba.loading.collectAsState()
    val accounts by jba.accounts.collectAsState()
    val organization by accountManager.enterprise.activeAccount.collectAsState()
    val leavingState = remember { mutableStateOf(false) }
    val account = accounts.firstOrNull()
    Column(modifier, verticalArrangement = Arrangement.spacedBy(1.unit)) {
        FadeInOut(loading) { with(AccountCardLoaderContent) { invoke() } }
        // The anonymous card shows only once loading has finished and no account exists, so it
        // never appears together with the loader.
        FadeInOut(!loading && account == null) { with(AnonymousCardContent) { invoke() } }
        if (!loading && account != null) {
            // The header falls back to the email when there is no full name. The email appears as
            // a subheader only when the full name has taken the header.
            Card(
                header = account.fullName ?: account.email,
                subheader = account.fullName?.let { { SecondaryText(account.email) } },
                image = { Avatar(account.fullName ?: account.email, account.email) },
                actionButtons = { Button(i18n.tr(""), { jba.launch { jba.logout(account.id) } }) },
            )
        }
        organization?.let { primary ->
            Row(horizontalArrangement = Arrangement.spacedBy(1.unit)) {
                Text(primary.id)
                LinkButton(i18n.tr(""), { leavingState.value = true })
            }
            // leavingState opens the dialog, and CloseDialogHandler receives the same state
            // object.
            if (leavingState.value) LeavingEnterpriseDialog(primary, CloseDialogHandler(leavingState))
        }
    }
}
