// Stand-in for the Space organisation server and its browser sign-in, which can't be had here.
// A sign-in to an http(s) organisation URL with a host completes at once (a URL without a scheme
// gets https://); any other URL fails with the parser's message. Signing up opens the organisation's
// own page. An organisation's projects are the folders <data dir>/space/<host>/<project>/<repository>.
package stubs.space

import java.io.File
import java.net.URI
import java.nio.file.Path

object SpaceServer {
    class Organization(val url: String, val domain: String, val name: String)

    class Repository(val name: String, val displayPath: String, val path: String)

    /** Signs in to the organisation at [url]; throws IllegalArgumentException with the reason when it is not one. */
    fun signIn(url: String): Organization {
        val uri = try {
            URI(if (url.contains("://")) url.trim() else "https://" + url.trim())
        } catch (e: Exception) {
            throw IllegalArgumentException(e.message, e)
        }
        val host = uri.host
        require(uri.scheme in listOf("http", "https") && !host.isNullOrEmpty()) { "Not an organization URL: $url" }
        return Organization(uri.scheme + "://" + host, host, host.substringBefore('.'))
    }

    /** The page to sign up to the organisation at [url] on: the organisation's own page; null when [url] is none. */
    fun signUpPage(url: String): String? = runCatching { signIn(url).url }.getOrNull()

    fun repositories(dataDir: Path, domain: String): List<Repository> {
        return (dataDir.resolve("space").resolve(domain).toFile().listFiles(File::isDirectory) ?: emptyArray()).flatMap { project ->
            (project.listFiles(File::isDirectory) ?: emptyArray()).map { Repository(it.name, project.name + "/" + it.name, it.path) }
        }
    }
}
