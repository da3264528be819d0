/*
 * Declares the data of an organisation's machine configuration and two interfaces that offer it to
 * the user. One interface streams suggestions, which can be accepted or later left. The other
 * streams invitations.
 */
package com.jetbrains.toolbox.enterprise

import com.jetbrains.toolbox.Subscription
import java.security.cert.X509Certificate
import kotlinx.coroutines.CoroutineScope

/**
 * httpsTrustStore holds the certificates stored with the configuration; it is empty by default.
 */
data class ToolboxEnterpriseMachineConfig(
    val tbeServerUrl: String,
    val companyName: String,
    val companyLogoUrl: String,
    val httpsTrustStore: List<X509Certificate> = emptyList(),
)

/**
 * Wraps a configuration offered to the user but not yet accepted.
 */
data class ToolboxEnterpriseMachineConfigSuggestion(val config: ToolboxEnterpriseMachineConfig)

interface EnterpriseConfigManager : CoroutineScope {
    suspend fun acceptConfigFromLink(suggestion: ToolboxEnterpriseMachineConfigSuggestion)
    suspend fun leaveOrganization()
    /** A machine configuration suggested to the user. */
    fun subscribe(handler: (ToolboxEnterpriseMachineConfigSuggestion) -> Unit): Subscription<ToolboxEnterpriseMachineConfigSuggestion>
}

interface EnterpriseInvitationManager {
    /** An invitation to join an organization. */
    fun subscribe(handler: (ToolboxEnterpriseMachineConfigSuggestion) -> Unit): Subscription<ToolboxEnterpriseMachineConfigSuggestion>
}
