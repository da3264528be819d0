/*
 * Small platform facts and helpers: OS detection from os.name, the build version from the jar
 * manifest, a size formatter and the exit path.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.manager.StatisticsManager
import kotlin.system.exitProcess
import org.tinylog.kotlin.Logger

object OS {
    private val name = System.getProperty("os.name")
    val kernelName: String = name
    val nameAndVersion: String = "$name ${System.getProperty("os.version")}"

    fun isMac(): Boolean = name.startsWith("Mac")
    fun isWindows(): Boolean = name.startsWith("Windows")
    fun isLinux(): Boolean = name.startsWith("Linux")
}

object Build {
    /**
     * Without an Implementation-Version in the manifest, the version falls back to a SNAPSHOT
     * string, so isSNAPSHOT is true.
     */
    val version: String = Build::class.java.`package`?.implementationVersion ?: "1.0-SNAPSHOT"
    val isSNAPSHOT: Boolean = version.endsWith("SNAPSHOT")
    val applicationFullNameVersion: String = version
}

data class Point(val x: Int, val y: Int) {
    companion object {
        val zero = Point(0, 0)
    }
}

enum class Tab { Tools, Projects, Services }

enum class ModelUpdateReason { CONFIG_CHANGED }

class InvalidUrlException(val error: Error) : Exception(error.text) {
    data class Error(val text: String)
}

fun Long.humanFileSize(decimals: Int): String {
    val units = listOf("B", "KB", "MB", "GB", "TB")
    var size = toDouble()
    var unit = 0
    // Divides by 1024 up to TB. For example, 1536 with one decimal gives "1.5 KB", while anything
    // under 1024 prints as a whole number of bytes.
    while (size >= 1024 && unit < units.lastIndex) {
        size /= 1024
        unit++
    }
    return if (unit == 0) "$this B" else "%.${decimals}f %s".format(size, units[unit])
}

/** Writes out what statistics hold and ends the program. */
suspend fun exitGracefully(statisticsManager: StatisticsManager) {
    Logger.info("Exiting")
    // Statistics are dumped before exitProcess, which never returns.
    statisticsManager.forcedDumpJBAnalytics()
    exitProcess(0)
}
