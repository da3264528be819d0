/*
 * Passes every machine config suggestion posted on the invitations signal to each handler
 * subscribed through the manager interface.
 */
package com.jetbrains.toolbox.enterprise

import com.jetbrains.toolbox.Signal

class EnterpriseInvitationManagerImpl : EnterpriseInvitationManager {
    val invitations = Signal<ToolboxEnterpriseMachineConfigSuggestion>()

    override fun subscribe(handler: (ToolboxEnterpriseMachineConfigSuggestion) -> Unit) = invitations.subscribe(handler)
}
