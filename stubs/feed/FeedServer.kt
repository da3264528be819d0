// Stand-in for the tool feed server (the real one can't be had): serves, on this machine only,
// a feed built on every request from the tool definitions in a directory (default stubs/feed/tools)
// and, per build, a zip archive holding bin/<applicationType>.sh made from launcher.sh.
// Feed (GET /feed): text, one build per line, tab-separated:
//   applicationType  name  version  build  archive path (relative to the feed URL)  release notes (HTML, from the build's name, version and build)
//   then one `key=value` field for each tool key the definition has (home, intellij, online) and `quality=<quality>` for a build that has one.
// Staging feed (GET /staging-feed, beside the feed): the same, with the builds marked staging too; /feed leaves those out.
// Tool definition <applicationType>.properties: `name=<name>`, optionally `home=<homepage URL>`, `intellij=<default maximum heap, e.g. 2048m>`
// (a tool with a heap and a data location to set) and `online=true` (an online tool), and one `<version>=<build>` line per build,
// the build optionally followed by its quality (RELEASE, RC or EAP; a release without) and by `staging` (only in the staging feed),
// e.g. `2024.3=243.2 EAP staging`.
// The installed tool's script appends each path it is opened with to
// <data dir>/tools/<applicationType>/.recent-projects (one path per line), and every run to launch.log there
// (the build, the paths, and the maxMemory and dataLocation the program gave a tool with a heap).
// Start (from the project folder, after a build): mvn -q exec:java -Dmain.class=stubs.feed.FeedServerKt [-Dexec.args="<port> <tools dir>"];
// port 8765 by default, the default of the program's feed URL setting (settings.properties `feedUrl`).
package stubs.feed

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Properties
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

const val DEFAULT_FEED_PORT = 8765

private val TOOL_KEYS = listOf("home", "intellij", "online")
private const val STAGING = "staging"

class FeedServer(private val toolsDir: File, port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val template = File(toolsDir.parentFile, "launcher.sh")

    val port: Int get() = server.address.port
    val feedUrl: String get() = "http://localhost:$port/feed"

    init {
        server.createContext("/feed") { it.reply(feedText(builds().filterNot(Build::staging)).toByteArray()) }
        server.createContext("/staging-feed") { it.reply(feedText(builds()).toByteArray()) }
        server.createContext("/archives/") { exchange ->
            val name = exchange.requestURI.path.substringAfterLast('/').removeSuffix(".zip")
            val build = builds().firstOrNull { "${it.type}-${it.build}" == name }
            if (build == null) exchange.reply(null) else exchange.reply(archive(build))
        }
    }

    fun start() = apply { server.start() }
    fun stop() = server.stop(0)

    /** A build; [keys] are its tool's keys and its quality, as the feed line's `\tkey=value` fields. */
    private class Build(val type: String, val name: String, val version: String, val build: String, val keys: String, val staging: Boolean)

    private fun builds(): List<Build> = toolsDir.listFiles { f -> f.name.endsWith(".properties") }.orEmpty()
        .sortedBy { it.name }
        .flatMap { file ->
            val props = Properties().apply { file.reader().use { load(it) } }
            val type = file.name.removeSuffix(".properties")
            val toolKeys = TOOL_KEYS.filter { props.getProperty(it) != null }.joinToString("") { "\t$it=${props.getProperty(it)}" }
            props.stringPropertyNames().filter { it != "name" && it !in TOOL_KEYS }.sorted().map {
                val words = props.getProperty(it).split(' ').filter(String::isNotEmpty)
                val quality = words.drop(1).filter { word -> word != STAGING }.joinToString("") { word -> "\tquality=$word" }
                Build(type, props.getProperty("name"), it, words[0], toolKeys + quality, STAGING in words)
            }
        }

    private fun feedText(builds: List<Build>) = builds.joinToString("") {
        "${it.type}\t${it.name}\t${it.version}\t${it.build}\tarchives/${it.type}-${it.build}.zip\t<h4>${it.name} ${it.version}</h4><p>${it.build}</p>${it.keys}\n"
    }

    private fun archive(build: Build): ByteArray {
        val script = template.readText().replace("@NAME@", build.name)
            .replace("@VERSION@", build.version).replace("@BUILD@", build.build)
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { zip ->
            zip.putNextEntry(ZipEntry("bin/${build.type}.sh"))
            zip.write(script.toByteArray())
            zip.closeEntry()
        }
        return bytes.toByteArray()
    }

    private fun HttpExchange.reply(body: ByteArray?) {
        sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
        body?.let { responseBody.write(it) }
        close()
    }
}

fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: DEFAULT_FEED_PORT
    val server = FeedServer(File(args.getOrNull(1) ?: "stubs/feed/tools"), port).start()
    println("Feed replacement serving ${server.feedUrl}")
}
