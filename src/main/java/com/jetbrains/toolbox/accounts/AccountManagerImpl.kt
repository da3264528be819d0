/*
 * Builds the account providers over one AccountService in the data directory. The
 * JetBrainsAccountProviderImpl sign-in callback is forwarded to a Signal, so subscribe reports
 * finished sign-ins of that provider only. Enterprise sign-ins do not emit it, and the
 * spaceAccountProvider's cancelLogin does nothing.
 */
package com.jetbrains.toolbox.accounts

import com.jetbrains.toolbox.DataDir
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.Signal
import java.nio.file.Path
import stubs.accounts.AccountService

/** The account providers over the sign-in service's stand-in; [signedIn] fires when a sign-in has finished. */
class AccountManagerImpl(settingsManager: SettingsManager, dataDir: Path = DataDir.path) : AccountManager {
    /**
     * Built without keepUnheard, so a sign-in finished before anyone subscribes is not reported
     * later.
     */
    val signedIn = Signal<Unit>()
    private val service = AccountService(dataDir)

    override val jetBrainsAccountProvider = JetBrainsAccountProviderImpl(service, settingsManager) { signedIn.emit(Unit) }

    override val enterpriseAccountProvider = ToolboxEnterpriseAccountProviderImpl(service)

    override val spaceAccountProvider = object : SpaceAccountProvider {
        override fun cancelLogin() {}
    }

    override fun subscribe(handler: (Unit) -> Unit) = signedIn.subscribe(handler)
}
