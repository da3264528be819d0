/*
 * Keeps one accepted organisation configuration in a properties file of the data directory and
 * mirrors it in the config StateFlow, which is null when none is stored. Suggestions streamed by
 * EnterpriseServer for the same directory are forwarded to subscribers as they arrive. Accepting
 * one writes the file first and then updates config; leaving deletes the file and clears config.
 */
package com.jetbrains.toolbox.enterprise

import com.jetbrains.toolbox.DataDir
import com.jetbrains.toolbox.Signal
import com.jetbrains.toolbox.loadProperties
import com.jetbrains.toolbox.store
import java.io.ByteArrayInputStream
import java.nio.file.Files
import java.nio.file.Path
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Base64
import java.util.Properties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import stubs.enterprise.EnterpriseServer

/** Keeps the accepted machine configuration in `enterprise.properties`; suggestions come from the enterprise server. */
class EnterpriseConfigManagerImpl(private val dataDir: Path = DataDir.path) : EnterpriseConfigManager,
    CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.IO) {
    private val file = dataDir.resolve("enterprise.properties")
    val suggestions = Signal<ToolboxEnterpriseMachineConfigSuggestion>()
    /**
     * An empty properties set, as from a missing or blank file, means no configuration. Otherwise,
     * absent keys read as empty text and as an empty certificate list.
     */
    val config = MutableStateFlow(loadProperties(file).takeIf { it.isNotEmpty() }?.let(::toConfig))

    init {
        // The Signal keeps no unheard values, so a suggestion emitted before anyone subscribes is
        // lost.
        launch { EnterpriseServer.suggestions(dataDir).collect { suggestions.emit(it) } }
    }

    override suspend fun acceptConfigFromLink(suggestion: ToolboxEnterpriseMachineConfigSuggestion) {
        val config = suggestion.config
        Properties().apply {
            setProperty(SERVER_URL, config.tbeServerUrl)
            setProperty(COMPANY_NAME, config.companyName)
            setProperty(COMPANY_LOGO_URL, config.companyLogoUrl)
            // Each certificate is stored as its DER encoding in Base64 and joined with commas,
            // which the Base64 alphabet never contains, so toConfig can split on them. An empty
            // list gives an empty value.
            setProperty(TRUST_STORE, config.httpsTrustStore.joinToString(",") { Base64.getEncoder().encodeToString(it.encoded) })
        }.store(file)
        // Set only after store returns, so if writing throws, the state keeps the previous
        // configuration.
        this.config.value = config
    }

    override suspend fun leaveOrganization() {
        // deleteIfExists does not fail when the file is already missing.
        Files.deleteIfExists(file)
        config.value = null
    }

    override fun subscribe(handler: (ToolboxEnterpriseMachineConfigSuggestion) -> Unit) = suggestions.subscribe(handler)

    private fun toConfig(properties: Properties) = ToolboxEnterpriseMachineConfig(
        properties.getProperty(SERVER_URL, ""),
        properties.getProperty(COMPANY_NAME, ""),
        properties.getProperty(COMPANY_LOGO_URL, ""),
        properties.getProperty(TRUST_STORE, "").split(",").filter { it.isNotEmpty() }.map {
            // Reverses the encoding in acceptConfigFromLink. Empty parts were filtered out first,
            // so an empty value, which splits into one empty string, becomes an empty list.
            CertificateFactory.getInstance("X.509").generateCertificate(ByteArrayInputStream(Base64.getDecoder().decode(it))) as X509Certificate
        },
    )

    private companion object {
        const val SERVER_URL = "tbeServerUrl"
        const val COMPANY_NAME = "companyName"
        const val COMPANY_LOGO_URL = "companyLogoUrl"
        const val TRUST_STORE = "httpsTrustStore"
    }
}
