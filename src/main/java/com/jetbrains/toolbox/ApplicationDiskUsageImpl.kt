/*
 * Finds configuration and cache directories under the data directory whose tool is no longer
 * installed, and deletes them on request. A coroutine started at construction watches the
 * application manager's state. It reduces that state to the set of installed application types
 * plus a type-to-name map from the remote feed, and rescans the disk only when that pair changes.
 * The result is published in leftoverIDEDirs. Removal deletes directories and then filters the
 * published list rather than rescanning.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.DirectoryInfo
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo.Companion.Application
import java.io.File
import java.nio.file.Path
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * A tool keeps its configuration in `<data dir>/config/<applicationType>/<version>` and its caches in
 * `<data dir>/caches/<applicationType>/<version>`; those of a tool that is no longer installed are leftovers.
 */
class ApplicationDiskUsageImpl(
    private val applicationManager: ApplicationManager,
    private val dataDir: Path = DataDir.path,
) : ApplicationDiskUsage, CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.IO) {
    override val leftoverIDEDirs = MutableStateFlow<List<LeftoverIDEDirectoryInfo>>(emptyList())

    init {
        launch {
            // Local and auto entries both count as installed; remote entries only supply display
            // names. Because of distinctUntilChanged, a state change that leaves both the types
            // and the names equal causes no disk scan.
            applicationManager.state.map { model ->
                (model.local + model.auto).map { it.feedItem.applicationType }.toSet() to
                    model.remote.associate { it.feedItem.applicationType to it.feedItem.name }
            }
                .distinctUntilChanged()
                .collect { (installed, names) -> leftoverIDEDirs.value = findLeftovers(installed, names) }
        }
    }

    override suspend fun removeLeftoverIDEDirs(infos: List<LeftoverIDEDirectoryInfo>) {
        infos.forEach { it.directory.deleteRecursively() }
        // An entry whose directory could not be fully deleted still exists, so it stays in the
        // list.
        leftoverIDEDirs.value = leftoverIDEDirs.value.filter { it.directory.exists() }
    }

    private fun findLeftovers(installed: Set<String>, names: Map<String, String>): List<LeftoverIDEDirectoryInfo> {
        // Both kinds are scanned the same way, so one tool version can yield two entries, one
        // under config and one under caches. A missing kind directory makes listFiles return null
        // and contributes nothing. Example: caches/foo/2024.1, with foo not installed and no feed
        // name, gets the label "foo 2024.1".
        return listOf("config", "caches").flatMap { kind ->
            dataDir.resolve(kind).toFile().listFiles(File::isDirectory).orEmpty()
                .filter { it.name !in installed }
                .flatMap { typeDir ->
                    typeDir.listFiles(File::isDirectory).orEmpty().map { dir ->
                        val name = names[typeDir.name] ?: typeDir.name
                        LeftoverIDEDirectoryInfo(dir, Application("$name ${dir.name}", typeDir.name, dir.name), directoryInfo(dir))
                    }
                }
        }
    }

    private fun directoryInfo(dir: File): DirectoryInfo {
        val files = dir.walk().filter { it.isFile }.toList()
        // Adding the directory's own timestamp keeps max() from failing on a directory with no
        // files; such a directory reports size 0 and its own modification time.
        val lastModified = (files.map { it.lastModified() } + dir.lastModified()).max()
        return DirectoryInfo(files.sumOf { it.length() }, Instant.ofEpochMilli(lastModified))
    }
}
