/*
 * Declares the contracts the UI uses for projects, stored state, statistics, connected services,
 * onboarding and snackbars. OnboardingManagerImpl, ProjectsManagerImpl, ServiceManagerImpl,
 * StatisticsManagerImpl and StorageManagerImpl implement them over files in the data directory.
 * StatisticsContext is the only concrete type declared here.
 */
package com.jetbrains.toolbox.manager

import androidx.compose.runtime.State
import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.Storage
import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.Freshness
import com.jetbrains.toolbox.datamodel.OpenItem
import com.jetbrains.toolbox.datamodel.Service
import com.jetbrains.toolbox.datamodel.ServiceConfig
import com.jetbrains.toolbox.datamodel.ServiceInstance
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

interface ProjectsManager<T> {
    /**
     * ProjectsManagerImpl replaces this list whole on every refresh, so collectors always see a
     * complete list.
     */
    val projects: StateFlow<List<T>>
    /**
     * With a null item, ProjectsManagerImpl falls back to the entry's default open item, and does
     * nothing if there is none.
     */
    suspend fun open(entry: T, item: OpenItem?)
    suspend fun refresh()
}

interface StorageManager {
    val storage: MutableStateFlow<Storage>
    /**
     * The application type and launched value form one key, so setting the same pair again
     * replaces its freshness.
     */
    suspend fun setToolFreshness(applicationType: String, launched: String, freshness: Freshness)
}

interface StatisticsManager {
    fun event(event: Counters.UI, data: EventData)
    /**
     * By default counting is just an event, so an implementation only has to provide event.
     */
    fun count(counter: Counters.UI, data: EventData) = event(counter, data)
    fun notifyMessage(message: String)
    fun whatsNew(action: EventAction, generator: EventGenerator, feedItem: ApplicationManagerModelRemoteFeedItem, eventSource: EventSource)
    fun reportActionUpdateApplication(where: String, channelID: String, reason: String)
    fun withContextProvider(context: Any): StatisticsContext
    suspend fun forcedDumpJBAnalytics()
    suspend fun openEventLog()
}

/** Runs a block with statistics recorded under [context]. */
class StatisticsContext(val context: Any, private val record: (String) -> Unit) {
    /**
     * The record comes before the block, so it is written even if the block then throws.
     */
    fun using(block: () -> Unit) {
        record(context.toString())
        block()
    }
}

/**
 * As a CoroutineScope, the manager lets callers launch work tied to its own scope.
 */
interface ServiceManager : CoroutineScope {
    val serviceInstances: StateFlow<List<ServiceInstance>>
    val services: List<Service>
    fun getService(id: String): Service?
    suspend fun disconnect(id: String)
    /** Throws [com.jetbrains.toolbox.InvalidUrlException] for a bad address. */
    suspend fun connect(type: String, config: ServiceConfig)
    /** Requests to show one service (its id). */
    fun subscribe(handler: (String) -> Unit): Subscription<String>
}

interface OnboardingManager {
    /**
     * This is Compose State, so composables reading it recompose once onboarding finishes, while
     * the step is a flow that callers collect.
     */
    val technicalOnboardingFinished: State<Boolean>
    val currentTechnicalStep: StateFlow<Int>
    fun acceptTechnicalStep()
    /**
     * onFinished is called after the finished flag is set and saved.
     */
    fun finishTechnicalSteps(onFinished: () -> Unit)
}

interface SnackbarManager {
    suspend fun showSnackbar(info: SnackbarInfo): Boolean?
}
