/*
 * Checks once, at construction on the IO dispatcher, whether the feed named in the settings offers
 * a newer build of this program, and publishes the result in status. check reads the whole feed
 * and keeps only the entries of APPLICATION_TYPE. It picks the highest version by buildOrder and
 * compares that with Build.version.
 */
package com.jetbrains.toolbox

import java.io.IOException
import java.net.URI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.tinylog.kotlin.Logger

/** Compares this program's version with the newest the feed offers for the program itself (its [APPLICATION_TYPE] entry). */
class UpdateManagerImpl(private val settingsManager: SettingsManager) : UpdateManager,
    CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.IO) {
    override val status = MutableStateFlow(UpdateInfo())

    init {
        launch { check() }
    }

    suspend fun check() {
        val url = URI(settingsManager.settings.value.feedUrl)
        val feed = try {
            parseFeed(url.toURL().readText(), url)
        } catch (e: IOException) {
            // Only IOException is caught; status then keeps its previous value, and a later call
            // to check can try again.
            return Logger.warn { "Reading the feed $url failed: $e" }
        }
        // A feed with no entry of this type also leaves status unchanged.
        val newest = feed.map { it.item }.filter { it.applicationType == APPLICATION_TYPE }
            .maxWithOrNull { a, b -> buildOrder.compare(a.version, b.version) } ?: return
        // An update counts as available only when the newest version orders strictly after the
        // running one; equal versions give false. A null whatsNew becomes empty text.
        status.value = UpdateInfo(buildOrder.compare(newest.version, Build.version) > 0, newest.whatsNew.orEmpty(), newest.nameAndVersion)
    }

    companion object {
        const val APPLICATION_TYPE = "tools-app"
    }
}
