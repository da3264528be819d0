// Stand-in for the enterprise server that suggests a machine configuration to this program (the real
// server can't be had). A suggestion is the file `enterprise-suggestion.properties` dropped into the
// program's data directory, with the keys tbeServerUrl, companyName, companyLogoUrl (a data: URL) and,
// optionally, httpsTrustStore (path of a PEM file of certificates). The file is read, removed and handed
// on as one suggestion; the directory is looked at once a second.
package stubs.enterprise

import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseMachineConfig
import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseMachineConfigSuggestion
import com.jetbrains.toolbox.loadProperties
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

object EnterpriseServer {
    const val SUGGESTION_FILE = "enterprise-suggestion.properties"

    /** The suggestions dropped into [dataDir], as they come. */
    fun suggestions(dataDir: Path): Flow<ToolboxEnterpriseMachineConfigSuggestion> = flow {
        val file = dataDir.resolve(SUGGESTION_FILE)
        while (true) {
            if (Files.exists(file)) {
                val properties = loadProperties(file)
                Files.delete(file)
                val trustStore = properties.getProperty("httpsTrustStore")?.let { path ->
                    File(path).inputStream().use { CertificateFactory.getInstance("X.509").generateCertificates(it) }
                        .map { it as X509Certificate }
                }
                val config = ToolboxEnterpriseMachineConfig(
                    properties.getProperty("tbeServerUrl", ""),
                    properties.getProperty("companyName", ""),
                    properties.getProperty("companyLogoUrl", ""),
                    trustStore.orEmpty(),
                )
                emit(ToolboxEnterpriseMachineConfigSuggestion(config))
            }
            delay(1000)
        }
    }
}
