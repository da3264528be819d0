/*
 * Persists onboarding progress, a step counter and a finished flag, in a properties file and
 * restores both at construction. Each change updates the in-memory value first and then rewrites
 * the whole file with both values, so the file matches what the UI reads.
 */
package com.jetbrains.toolbox.manager

import androidx.compose.runtime.mutableStateOf
import com.jetbrains.toolbox.DataDir
import com.jetbrains.toolbox.loadProperties
import com.jetbrains.toolbox.store
import java.nio.file.Path
import java.util.Properties
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/** Keeps the onboarding step and whether it is finished in `onboarding.properties` of the data directory. */
class OnboardingManagerImpl(dataDir: Path = DataDir.path) : OnboardingManager {
    private val file = dataDir.resolve("onboarding.properties")
    private val saved = loadProperties(file)

    /**
     * Any value other than "true" (in any case), including a missing key, reads as false.
     */
    override val technicalOnboardingFinished = mutableStateOf(saved.getProperty("finished").toBoolean())
    /**
     * A missing or non-numeric step starts at 0.
     */
    override val currentTechnicalStep = MutableStateFlow(saved.getProperty("step")?.toIntOrNull() ?: 0)

    private fun save() = Properties().apply {
        setProperty("finished", technicalOnboardingFinished.value.toString())
        setProperty("step", currentTechnicalStep.value.toString())
    }.store(file)

    override fun acceptTechnicalStep() {
        // Atomic increment: step 2 becomes 3, and then both values are saved.
        currentTechnicalStep.update { it + 1 }
        save()
    }

    override fun finishTechnicalSteps(onFinished: () -> Unit) {
        technicalOnboardingFinished.value = true
        save()
        // Called only after the flag has been written to the file.
        onFinished()
    }
}
