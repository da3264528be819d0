/*
 * Models the services the program connects to. A Service describes a kind of service, with its
 * display info in a StateFlow, and a ServiceInstance is one connection to it. SpaceServiceInstance
 * adds the instance URL, domain and logo. The file also describes a directory left behind by a
 * removed IDE.
 */
package com.jetbrains.toolbox.datamodel

import java.io.File
import java.time.Instant
import kotlinx.coroutines.flow.StateFlow

data class ServiceInfo(val id: String, val name: String, val iconUrl: String)

/** A kind of service the program can connect to. */
class Service(val info: StateFlow<ServiceInfo>, val requiresLogin: Boolean, val fusId: String)

/** One connected service. */
open class ServiceInstance(val id: String, val name: String, val parent: Service) {
    /**
     * An empty filter matches every instance; otherwise the filter must be a case-insensitive
     * substring of the name, so "dev" matches "My Dev Server".
     */
    fun matches(filter: String): Boolean = filter.isEmpty() || name.contains(filter, ignoreCase = true)
}

class SpaceServiceInstance(
    id: String,
    name: String,
    parent: Service,
    val instanceUrl: String,
    val domain: String,
    val logoUrl: String?,
) : ServiceInstance(id, name, parent)

interface ServiceConfig

data class SpaceServiceConfig(val url: String) : ServiceConfig

data class DirectoryInfo(val size: Long, val lastModified: Instant)

/** A settings/cache directory left behind by an IDE that is no longer installed. */
data class LeftoverIDEDirectoryInfo(val directory: File, val application: Application, val info: DirectoryInfo) {
    companion object {
        data class Application(val fullName: String, val applicationType: String, val version: String)
    }
}
