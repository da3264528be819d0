/*
 * Declares the account side the UI works with: one provider per sign-in kind, each exposing its
 * state as StateFlows and its actions as suspend functions, plus a subscription that reports
 * finished sign-ins.
 */
package com.jetbrains.toolbox.accounts

import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseMachineConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

interface AccountManager {
    val jetBrainsAccountProvider: JetBrainsAccountProvider
    val enterpriseAccountProvider: ToolboxEnterpriseAccountProvider
    val spaceAccountProvider: SpaceAccountProvider
    /** Fires when a sign-in has finished. */
    fun subscribe(handler: (Unit) -> Unit): Subscription<Unit>
}

/**
 * Short aliases that return the same provider objects.
 */
val AccountManager.jba: JetBrainsAccountProvider get() = jetBrainsAccountProvider
val AccountManager.enterprise: ToolboxEnterpriseAccountProvider get() = enterpriseAccountProvider
val AccountManager.space: SpaceAccountProvider get() = spaceAccountProvider

/**
 * fullName is optional; JetBrainsAccountProviderImpl always leaves it null.
 */
data class JetBrainsAccount(val id: String, val email: String, val fullName: String?)

interface JetBrainsAccountProvider : CoroutineScope {
    val accounts: StateFlow<List<JetBrainsAccount>>
    /** True until the accounts have been read from the sign-in service. */
    val loading: StateFlow<Boolean>
    suspend fun tryHandleIDEToken(token: String): Boolean
    suspend fun login()
    suspend fun logout(id: String)
}

data class ToolboxEnterpriseAccount(val id: String)

interface ToolboxEnterpriseAccountProvider {
    /**
     * Null while no organisation is signed in.
     */
    val activeAccount: StateFlow<ToolboxEnterpriseAccount?>
    suspend fun logout(id: String)
    suspend fun initiateLogin(config: ToolboxEnterpriseMachineConfig)
}

interface SpaceAccountProvider {
    fun cancelLogin()
}
