/*
 * Keeps the connected organisations as a flow of service instances backed by a text file of URLs.
 * The constructor signs in to every saved URL. connect signs in to a new URL and appends it,
 * disconnect removes one, and both rewrite the file from the list. Only one service type exists,
 * and requests to show a service go out through a signal.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.DataDir
import com.jetbrains.toolbox.InvalidUrlException
import com.jetbrains.toolbox.Signal
import com.jetbrains.toolbox.datamodel.Service
import com.jetbrains.toolbox.datamodel.ServiceConfig
import com.jetbrains.toolbox.datamodel.ServiceInfo
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.datamodel.SpaceServiceConfig
import com.jetbrains.toolbox.datamodel.SpaceServiceInstance
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import stubs.space.SpaceServer

/** The services the program connects to; the connected organisations are kept in services.txt (one URL a line). */
class ServiceManagerImpl(private val dataDir: Path = DataDir.path) : ServiceManager,
    CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.IO) {
    /**
     * subscribe hands handlers to this signal, and every id posted here reaches them.
     */
    val showService = Signal<String>()

    private val file = dataDir.resolve("services.txt")

    /**
     * The only service type; getService finds it by the id in its info.
     */
    private val space = Service(
        MutableStateFlow(ServiceInfo("space", "", "data:image/svg+xml,<svg xmlns='http://www.w3.org/2000/svg' width='32' height='32'><rect width='32' height='32' rx='6' fill='#6B57FF'/></svg>")),
        requiresLogin = true,
        fusId = "space",
    )

    override val services: List<Service> = listOf(space)

    /**
     * Every saved URL is signed in to again at construction, so a URL that is rejected throws
     * InvalidUrlException out of the constructor.
     */
    override val serviceInstances = MutableStateFlow<List<ServiceInstance>>(
        if (Files.exists(file)) Files.readAllLines(file).filter { it.isNotBlank() }.map { spaceInstance(it) } else emptyList()
    )

    /**
     * The IllegalArgumentException from signIn becomes InvalidUrlException, with the URL itself as
     * the message when the exception carries none.
     */
    private fun spaceInstance(url: String): SpaceServiceInstance {
        val organization = try {
            SpaceServer.signIn(url)
        } catch (e: IllegalArgumentException) {
            throw InvalidUrlException(InvalidUrlException.Error(e.message ?: url))
        }
        // The organisation URL becomes the instance id, which save writes back, so the file's
        // lines always return here as URLs.
        return SpaceServiceInstance(organization.url, organization.name, space, organization.url, organization.domain, null)
    }

    private fun save() = Files.write(file, serviceInstances.value.map { it.id })

    override fun getService(id: String): Service? = services.firstOrNull { it.info.value.id == id }

    override suspend fun disconnect(id: String) {
        // An unknown id leaves the list unchanged, but the file is still rewritten.
        serviceInstances.update { list -> list.filter { it.id != id } }
        save()
    }

    override suspend fun connect(type: String, config: ServiceConfig) {
        // The type argument is not consulted, and any config other than SpaceServiceConfig fails
        // the cast. Sign-in happens before the duplicate check.
        val instance = spaceInstance((config as SpaceServiceConfig).url)
        // An organisation already connected under the same id is rejected instead of being added
        // twice.
        if (serviceInstances.value.any { it.id == instance.id }) throw InvalidUrlException(InvalidUrlException.Error(""))
        serviceInstances.update { it + instance }
        save()
    }

    override fun subscribe(handler: (String) -> Unit) = showService.subscribe(handler)
}
