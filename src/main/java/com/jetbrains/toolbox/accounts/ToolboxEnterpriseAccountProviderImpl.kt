/*
 * Starts from the organisation the service reports at construction. logout signs out the single
 * organisation whatever id is passed. initiateLogin signs in under the configuration's company
 * name, which becomes the account id.
 */
package com.jetbrains.toolbox.accounts

import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseMachineConfig
import kotlinx.coroutines.flow.MutableStateFlow
import stubs.accounts.AccountService

/** The organisation signed in through the sign-in service, told apart by its name. */
class ToolboxEnterpriseAccountProviderImpl(private val service: AccountService) : ToolboxEnterpriseAccountProvider {
    override val activeAccount = MutableStateFlow(service.organization()?.let(::ToolboxEnterpriseAccount))

    override suspend fun logout(id: String) {
        service.signOutOrganization()
        activeAccount.value = null
    }

    override suspend fun initiateLogin(config: ToolboxEnterpriseMachineConfig) {
        service.signInOrganization(config.companyName)
        activeAccount.value = ToolboxEnterpriseAccount(config.companyName)
    }
}
