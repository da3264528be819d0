package com.jetbrains.toolbox.enterprise

import com.jetbrains.toolbox.DataDir
import com.jetbrains.toolbox.Signal
import java.nio.file.Path

class EnterpriseInvitationManagerImpl(private val dataDir: Path = DataDir.path) : EnterpriseInvitationManager {
    val invitations = Signal<ToolboxEnterpriseMachineConfigSuggestion>()

    override fun subscribe(handler: (ToolboxEnterpriseMachineConfigSuggestion) -> Unit) = invitations.subscribe(handler)
}
