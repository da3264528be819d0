/*
 * Holds a Storage value in a state flow, loads it from a properties file at construction, and
 * writes the whole value back after every change. The tab and visibility use their own keys. Each
 * map entry becomes a prefix plus its key, which read strips again.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.DataDir
import com.jetbrains.toolbox.Storage
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.loadProperties
import com.jetbrains.toolbox.store
import com.jetbrains.toolbox.toolFreshnessKey

import com.jetbrains.toolbox.datamodel.Freshness
import java.nio.file.Path
import java.util.Properties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Keeps [Storage] in `storage.properties` of the data directory, saving every change. */
class StorageManagerImpl(dataDir: Path = DataDir.path) : StorageManager {
    private val file = dataDir.resolve("storage.properties")
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override val storage = MutableStateFlow(read(loadProperties(file)))

    init {
        // drop(1) skips the value loaded from disk, so startup does not rewrite the file. Starting
        // undispatched subscribes before the constructor returns, so the dropped value is the
        // loaded one and no early update is lost. The flow conflates, so quick successive changes
        // may be written once, with the latest value.
        scope.launch(start = CoroutineStart.UNDISPATCHED) { storage.drop(1).collect { write(it).store(file) } }
    }

    override suspend fun setToolFreshness(applicationType: String, launched: String, freshness: Freshness) {
        // The same type and launched pair replaces its earlier freshness; the collector above then
        // saves the result.
        storage.update { it.copy(toolFreshness = it.toolFreshness + (toolFreshnessKey(applicationType, launched) to freshness)) }
    }

    /**
     * An unknown or missing tab falls back to Tools, and a missing visibility falls back to true.
     * Freshness.valueOf throws on a stored value that is not a Freshness name.
     */
    private fun read(p: Properties) = Storage(
        selectedMainPageTab = Tab.values().firstOrNull { it.name == p.getProperty("selectedMainPageTab") } ?: Tab.Tools,
        displayProjectLists = p.stringPropertyNames().filter { it.startsWith(LISTS) }
            .associate { it.removePrefix(LISTS) to p.getProperty(it).toBoolean() },
        toolFreshness = p.stringPropertyNames().filter { it.startsWith(FRESHNESS) }
            .associate { it.removePrefix(FRESHNESS) to Freshness.valueOf(p.getProperty(it)) },
        availableToolsVisibility = p.getProperty("availableToolsVisibility")?.toBoolean() ?: true,
    )

    private fun write(s: Storage) = Properties().apply {
        setProperty("selectedMainPageTab", s.selectedMainPageTab.name)
        // For example, map entry recent to true becomes displayProjectLists.recent=true.
        s.displayProjectLists.forEach { (k, v) -> setProperty(LISTS + k, v.toString()) }
        s.toolFreshness.forEach { (k, v) -> setProperty(FRESHNESS + k, v.name) }
        setProperty("availableToolsVisibility", s.availableToolsVisibility.toString())
    }

    private companion object {
        const val LISTS = "displayProjectLists."
        const val FRESHNESS = "toolFreshness."
    }
}
