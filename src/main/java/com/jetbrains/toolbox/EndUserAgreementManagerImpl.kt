/*
 * Persists whether the end-user agreement was accepted and exposes its text.
 */
package com.jetbrains.toolbox

import androidx.compose.runtime.mutableStateOf
import java.nio.file.Path
import java.util.Properties

/** Keeps the acceptance in `eua.properties` of the data directory; the agreement's text is the resource `eua.html`. */
class EndUserAgreementManagerImpl(dataDir: Path = DataDir.path) : EndUserAgreementManager {
    private val file = dataDir.resolve("eua.properties")
    /**
     * Compose state, so UI that reads accepted recomposes when it changes; a missing file or key
     * reads as false.
     */
    private val acceptedState = mutableStateOf(loadProperties(file).getProperty("accepted").toBoolean())

    override var accepted: Boolean
        get() = acceptedState.value
        set(value) {
            acceptedState.value = value
            // Rewrites the file with only the accepted key.
            Properties().apply { setProperty("accepted", value.toString()) }.store(file)
        }

    /**
     * Loaded once at construction; a missing resource throws here.
     */
    override val euaText: String = javaClass.getResource("/eua.html")!!.readText()

    override fun acceptEula(allowStatistics: Boolean) {
        accepted = true
    }
}
