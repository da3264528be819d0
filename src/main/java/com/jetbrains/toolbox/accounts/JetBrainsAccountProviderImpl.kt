/*
 * Mirrors the AccountService account list in a StateFlow and records the active account in the
 * settings. The initial load, each sign-in and each sign-out re-read the full list from the
 * service. A sign-in sets jba.active to the new id before running onSignedIn.
 */
package com.jetbrains.toolbox.accounts

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.JbaSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import stubs.accounts.AccountService

/** Accounts signed in through the sign-in service, the last one active in the settings; [onSignedIn] runs after each completed sign-in. */
class JetBrainsAccountProviderImpl(
    private val service: AccountService,
    private val settingsManager: SettingsManager,
    private val onSignedIn: () -> Unit,
) : JetBrainsAccountProvider,
    CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.IO) {
    override val accounts = MutableStateFlow<List<JetBrainsAccount>>(emptyList())
    override val loading = MutableStateFlow(true)

    init {
        launch {
            // loading turns false only after the first list has been read.
            refresh()
            loading.value = false
        }
    }

    private fun refresh() {
        // The service gives one string per account, used both as id and as email; no full name is
        // known.
        accounts.value = service.accounts().map { JetBrainsAccount(it, it, null) }
    }

    private fun signIn(email: String? = null) {
        val id = if (email == null) service.signIn() else service.signIn(email)
        refresh()
        // The newest sign-in becomes the active account, replacing any earlier one.
        settingsManager.settings.update { it.copy(jba = JbaSettings(id)) }
        onSignedIn()
    }

    override suspend fun tryHandleIDEToken(token: String): Boolean {
        // A token the service cannot map to an email returns false without signing in.
        signIn(service.emailOf(token) ?: return false)
        return true
    }

    override suspend fun login() = signIn()

    override suspend fun logout(id: String) {
        service.signOut(id)
        refresh()
        // Clears the active account only when it is the one signed out; signing out another
        // account leaves it active.
        settingsManager.settings.update { if (it.jba.active == id) it.copy(jba = JbaSettings()) else it }
    }
}
