/*
 * Keeps installed tools in step with a remote tab-separated feed: it downloads and unpacks builds,
 * records each tool's state in a properties file, and republishes the whole model to state after
 * every change. Every mutation goes through edit, which writes tool.properties and then calls
 * refresh. Refresh rebuilds the local, auto and remote entries from the tool directories, the last
 * parsed feed and the map of in-flight installs, so the properties files and the feed are the only
 * lasting state. Construction refreshes from disk once, then fetches the feed in the background
 * and installs updates for tools set to install automatically.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.AppQuality
import com.jetbrains.toolbox.datamodel.ApplicationManagerModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.ChannelFilter
import com.jetbrains.toolbox.datamodel.ChannelSettings
import com.jetbrains.toolbox.datamodel.FilterModel
import com.jetbrains.toolbox.datamodel.IntelliJModel
import com.jetbrains.toolbox.datamodel.MajorVersion
import com.jetbrains.toolbox.datamodel.MajorVersionFilterModel
import com.jetbrains.toolbox.datamodel.QualityFilterModel
import com.jetbrains.toolbox.datamodel.QualityItem
import com.jetbrains.toolbox.datamodel.QualityLevel
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.datamodel.SettingsModel
import com.jetbrains.toolbox.datamodel.ToolSettingsDTO
import java.io.File
import java.io.IOException
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.Properties
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipInputStream
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.tinylog.kotlin.Logger

/** One build of the tool feed, where its archive lies, whether its tool is online and its tool's default maximum heap if it has one. */
class FeedBuild(val item: RemoteFeedItem, val archive: URI, val online: Boolean = false, val defaultXmx: String? = null)

/**
 * The feed: one build a line, `applicationType name version build archive [release notes [key=value ...]]` separated by tabs,
 * the archive relative to [feedUrl], empty release notes none; shorter lines are skipped. The keys: `quality` (an [AppQuality] name,
 * else the build is a release), `home` (the tool's homepage), `online=true` (an online tool), `intellij` (the tool's default
 * maximum heap, e.g. `2048m`: the tool has a heap and a data location to set).
 */
fun parseFeed(text: String, feedUrl: URI): List<FeedBuild> = text.lines().mapNotNull { line ->
    val fields = line.split('\t')
    /**
     * Fields from the seventh on are key=value pairs. A field without '=' maps to itself, because
     * substringBefore and substringAfter return the whole string when the delimiter is missing; a
     * repeated key keeps its last value.
     */
    val keys = fields.drop(6).associate { it.substringBefore('=') to it.substringAfter('=') }
    /**
     * An absent or unknown quality name falls back to RELEASE.
     */
    val quality = AppQuality.entries.firstOrNull { it.name == keys["quality"] } ?: AppQuality.RELEASE
    /**
     * Lines with fewer than five fields are dropped, blank lines included; release notes at index
     * 5 are optional, and empty ones become null.
     */
    if (fields.size < 5) null
    else FeedBuild(
        RemoteFeedItem(fields[0], fields[1], fields[2], fields[3], homeUrl = keys["home"].orEmpty(), whatsNew = fields.getOrNull(5)?.ifEmpty { null }, quality = quality),
        feedUrl.resolve(fields[4]), keys["online"].toBoolean(), keys["intellij"],
    )
}

/** Orders builds by their dot-separated numbers: 241.9 comes before 241.10. */
val buildOrder: Comparator<String> = Comparator { a, b ->
    val x = a.split('.')
    val y = b.split('.')
    for (i in 0 until maxOf(x.size, y.size)) {
        // A missing or non-numeric part counts as -1, so a shorter build sorts first: for 241
        // against 241.0, the second parts compare -1 with 0, and 241 comes first.
        val p = x.getOrNull(i)?.toIntOrNull() ?: -1
        val q = y.getOrNull(i)?.toIntOrNull() ?: -1
        if (p != q) return@Comparator p.compareTo(q)
    }
    // Builds are equal only when every part compares equal, so 241.01 and 241.1 are equal.
    0
}

/**
 * Installs, updates and launches the tools of the feed at [SelfSettings.feedUrl][com.jetbrains.toolbox.datamodel.SelfSettings.feedUrl].
 * A tool lives in `<data dir>/tools/<applicationType>`: one directory a build (its archive unpacked, `bin/<applicationType>.sh` its launcher)
 * and `tool.properties` with the active and previous build and the tool's settings.
 */
class ApplicationManagerImpl(
    dataDir: Path = DataDir.path,
    private val settingsManager: SettingsManagerImpl,
) : ApplicationManager, CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.IO) {
    private val toolsDir = dataDir.resolve("tools")
    private val configDir = dataDir.resolve("config")
    /**
     * Rebuilt whole by refresh, so readers see the tools as of the last edit, install start or
     * end, or feed fetch.
     */
    override val state = MutableStateFlow(ApplicationManagerModel())

    /**
     * Replaced whole by checkForUpdates and read from other threads without a lock, hence
     * volatile; a failed fetch keeps the previous feed.
     */
    @Volatile
    private var feed: List<FeedBuild> = emptyList()
    /**
     * In-flight installs keyed by application type. A second install of the same type is a no-op
     * until the first ends. Refresh shows these installs as not-yet-installed entries carrying
     * their progress.
     */
    private val installing = ConcurrentHashMap<String, Pair<RemoteFeedItem, ActionProgress>>()

    init {
        // Refreshing first makes state reflect the disk before the network fetch, which can take
        // up to both timeouts.
        refresh()
        launch { checkForUpdates() }
    }

    /** Reads the feed, or while [useStaging][com.jetbrains.toolbox.datamodel.InternalSettings.useStaging] the staging feed beside it. */
    override suspend fun checkForUpdates() {
        val settings = settingsManager.settings.value
        // The staging feed is resolved against the feed URL, so a feed URL ending in /tools/feed
        // gives /tools/staging-feed.
        val url = if (settings.internal.useStaging) URI(settings.feedUrl).resolve(STAGING_FEED).toString() else settings.feedUrl
        try {
            val text = withContext(Dispatchers.IO) {
                URI(url).toURL().openConnection().apply { connectTimeout = TIMEOUT; readTimeout = TIMEOUT }
                    .getInputStream().use { String(it.readBytes()) }
            }
            // Builds of this program itself are dropped, so they never appear as tools.
            feed = parseFeed(text, URI(url)).filter { it.item.applicationType != UpdateManagerImpl.APPLICATION_TYPE }
        } catch (e: IOException) {
            // Only IOException is caught; the old feed is kept and the refresh below still runs.
            Logger.warn { "Reading the tool feed $url failed: $e" }
        }
        refresh()
        // Works from the state the refresh just built. Each update runs to completion before the
        // next, since installApplication suspends until its install is done.
        state.value.local.filter { it.settings?.installAutomatically == true && it.defaultUpdate != null }
            .forEach { updateApplication(it.feedItem.applicationType, it.channelId) }
    }

    override suspend fun scheduleApplicationsListRefresh(reason: ModelUpdateReason) = checkForUpdates()

    override suspend fun installApplication(applicationType: String, build: String) {
        // Only builds listed in the current feed can be installed, so with an empty feed this logs
        // and returns.
        val source = feed.firstOrNull { it.item.applicationType == applicationType && it.item.build == build }
            ?: return Logger.warn { "No build $build of $applicationType in the feed" }
        val progress = ActionProgress(source.item.nameAndVersion)
        // putIfAbsent reserves the type atomically; another install of any build of the same tool
        // returns at once and leaves the running install's progress alone.
        if (installing.putIfAbsent(applicationType, source.item to progress) != null) return
        val dir = toolsDir.resolve(applicationType)
        // The archive is unpacked into a hidden sibling directory and renamed into place, so a
        // directory named after the build exists only once it is fully unpacked.
        val partial = dir.resolve(".$build.partial")
        try {
            // Publishes the entry with its progress before the download starts.
            refresh()
            // A build directory already on disk, such as the rollback build, is reused without a
            // download.
            if (!Files.isDirectory(dir.resolve(build))) {
                withContext(Dispatchers.IO) { download(source.archive, partial.toFile(), progress) }
                // ATOMIC_MOVE throws instead of copying when an atomic rename is impossible; the
                // catch below handles that.
                Files.move(partial, dir.resolve(build), StandardCopyOption.ATOMIC_MOVE)
            }
            // PREVIOUS changes only when switching to a different build, so reinstalling the
            // active build keeps the rollback target. The version is stored per build, so a build
            // that has left the feed still shows its version.
            edit(applicationType) {
                val current = getProperty(BUILD)
                if (current != null && current != build) setProperty(PREVIOUS, current)
                setProperty(NAME, source.item.name)
                setProperty(VERSION + build, source.item.version)
                setProperty(BUILD, build)
                // When the feed gives no heap the key is removed, and refresh then builds no
                // IntelliJModel for the tool.
                setOrRemove(INTELLIJ, source.defaultXmx)
            }
        } catch (e: Exception) {
            Logger.warn { "Installing ${source.item.nameAndVersion} failed: $e" }
            // A user cancel reaches here as a CancellationException from download and is
            // swallowed; cancellation of the coroutine itself is rethrown.
            if (e is CancellationException && !progress.state.value.isCanceled) throw e
        } finally {
            // Cleanup always runs. The partial directory is removed. A tool directory without
            // tool.properties means a first install did not finish, so the whole directory goes.
            // Then the reservation is released and the state republished.
            partial.toFile().deleteRecursively()
            if (!Files.exists(dir.resolve(TOOL_FILE))) dir.toFile().deleteRecursively()
            installing.remove(applicationType)
            refresh()
        }
    }

    /** Unpacks the archive at [url] into [target] as it arrives; stops when [progress] is cancelled. */
    private suspend fun download(url: URI, target: File, progress: ActionProgress) {
        // The zip is read as a stream, one entry at a time, and each file is written in 64 KiB
        // chunks, so the archive is never stored whole.
        val connection = url.toURL().openConnection().apply { connectTimeout = TIMEOUT; readTimeout = TIMEOUT }
        val buffer = ByteArray(1 shl 16)
        // Runs before each chunk, so a cancel takes effect within one buffer; either the
        // coroutine's cancellation or the progress flag ends the unpack with
        // CancellationException.
        suspend fun checkCancelled() {
            currentCoroutineContext().ensureActive()
            if (progress.state.value.isCanceled) throw CancellationException("Cancelled")
        }
        target.mkdirs()
        ZipInputStream(connection.getInputStream()).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                val file = File(target, entry.name)
                if (entry.isDirectory) file.mkdirs()
                else {
                    file.parentFile.mkdirs()
                    file.outputStream().use { out ->
                        while (true) {
                            checkCancelled()
                            // A negative read marks the end of the entry; break leaves the inner
                            // loop without writing.
                            out.write(buffer, 0, zip.read(buffer).takeIf { it >= 0 } ?: break)
                        }
                    }
                    // Only .sh files are made executable, which covers the
                    // bin/<applicationType>.sh launcher; no other permissions are set.
                    if (file.name.endsWith(".sh")) file.setExecutable(true)
                }
            }
        }
        // A cancel that arrives after the last chunk still aborts, so the unpacked build is not
        // moved into place.
        checkCancelled()
    }

    override suspend fun updateApplication(applicationType: String, channelId: String) {
        // Every tool has the single CHANNEL. Nothing happens when the tool is not installed or has
        // no update.
        entry(applicationType)?.defaultUpdate?.let { installApplication(applicationType, it.build) }
    }

    override suspend fun updateLocalApplication(applicationType: String, channelId: String) =
        updateApplication(applicationType, channelId)

    override suspend fun skipDefaultUpdateItem(applicationType: String, channelId: String) {
        val update = entry(applicationType)?.defaultUpdate ?: return
        // Stores the build as SKIPPED, which excludes exactly that build from defaultUpdate; a
        // later build is offered again.
        edit(applicationType) { setProperty(SKIPPED, update.build) }
    }

    override suspend fun rollbackApplication(applicationType: String, channelId: String) {
        val previous = props(applicationType).getProperty(PREVIOUS) ?: return
        // The active build switches only while the previous build's directory is still on disk.
        // Removing PREVIOUS makes a second rollback do nothing, and no download happens.
        if (!Files.isDirectory(toolsDir.resolve(applicationType).resolve(previous))) return
        edit(applicationType) {
            setProperty(BUILD, previous)
            remove(PREVIOUS)
        }
    }

    override suspend fun downgradeApplication(applicationType: String, channelId: String) {
        val current = entry(applicationType)?.feedItem?.build ?: return
        // Picks the newest feed build strictly older than the active one. For example, active
        // build 241.15 with feed builds 241.9, 241.14 and 241.20 installs 241.14. Nothing happens
        // when no build is older. The install then records the current build as PREVIOUS.
        feedBuilds(applicationType).filter { buildOrder.compare(it.build, current) < 0 }
            .maxWithOrNull(compareBy(buildOrder) { it.build })
            ?.let { installApplication(applicationType, it.build) }
    }

    override suspend fun uninstallApplication(applicationType: String, channelId: String) {
        // Removes every build, the logs and tool.properties at once; config and caches under the
        // data directory are not touched.
        toolsDir.resolve(applicationType).toFile().deleteRecursively()
        refresh()
    }

    override suspend fun activateApplication(applicationType: String, channelId: String, feedItem: ApplicationManagerModelRemoteFeedItem?) {
        launchTool(applicationType)
    }

    /**
     * Runs the active build's launcher of [applicationType] with [args] (e.g. a project path); its output goes to the tool's logs.
     * A tool with a heap and a data location gets them in the environment as `TOOL_MAX_MEMORY` and `TOOL_DATA_LOCATION`.
     */
    fun launchTool(applicationType: String, vararg args: String): Process? {
        val dir = toolsDir.resolve(applicationType)
        // Returns null without launching when no active build is recorded.
        val build = props(applicationType).getProperty(BUILD) ?: return null
        // Output is appended, so the log grows across launches.
        val logs = dir.resolve("logs").also { Files.createDirectories(it) }.resolve("tool.log").toFile()
        val settings = entry(applicationType)?.settingsModel
        return ProcessBuilder("sh", dir.resolve(build).resolve("bin").resolve("$applicationType.sh").toString(), *args)
            .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(logs))
            .apply {
                // Only tools with an IntelliJModel get these variables. A user-set maxMemory wins
                // over the feed's defaultXmx, and the data location defaults to
                // config/<type>/<version>.
                settings?.intellij?.let {
                    environment()["TOOL_MAX_MEMORY"] = settings.settingsDTO?.maxMemory ?: it.defaultXmx
                    environment()["TOOL_DATA_LOCATION"] = it.dataLocation
                }
            }.start()
    }

    /** Moves an installed tool by [offset] places in the list (drag to reorder). */
    override fun moveApplication(applicationType: String, offset: Int) {
        // Only installed local and auto entries take part, in their current displayed order.
        val order = state.value.let { it.local + it.auto }.filter { it.isInstalled }.map { it.feedItem.applicationType }.toMutableList()
        val from = order.indexOf(applicationType)
        if (from < 0) return
        // The target index is clamped: among three tools, moving the first by -5 keeps it first,
        // and moving it by +5 makes it last.
        order.add((from + offset).coerceIn(0, order.size - 1), order.removeAt(from))
        // Every tool is renumbered 0 to n-1, and each edit refreshes, so state is republished once
        // per tool.
        order.forEachIndexed { index, type -> edit(type) { setProperty(ORDER, index.toString()) } }
    }

    /** Removes the builds older than the active one of each tool, but the rollback build unless [purge]. */
    override suspend fun purgeOldVersions(purge: Boolean) {
        settingsManager.modalActionProgress.emit("")
        // The progress and finished signals bracket the purge even when it throws, so whatever
        // reacts to the first also gets the second.
        try { purgeBuilds(purge) } finally { settingsManager.modalActionFinished.emit(Unit) }
    }

    private fun purgeBuilds(purge: Boolean) {
        installedTypes().forEach { type ->
            val p = props(type)
            // The active build is always kept, and the rollback build too unless purging.
            val keep = setOfNotNull(p.getProperty(BUILD), p.getProperty(PREVIOUS).takeUnless { purge })
            // Only directories older than the active build are candidates, so newer builds and
            // logs always stay.
            val old = toolsDir.resolve(type).toFile().listFiles { f ->
                f.isDirectory && f.name != "logs" && f.name !in keep && buildOrder.compare(f.name, p.getProperty(BUILD)) < 0
            }.orEmpty().onEach { it.deleteRecursively() }
            // PREVIOUS is dropped once its build is purged, so rollback never points at a deleted
            // build; version keys of deleted builds go too.
            edit(type) { if (getProperty(PREVIOUS) !in keep) remove(PREVIOUS); old.forEach { remove(VERSION + it.name) } }
        }
    }

    /**
     * A null filter or custom name removes its key instead of storing a value, and reading it back
     * gives null again.
     */
    override suspend fun saveChannelSettings(applicationType: String, channelId: String, settings: ChannelSettings) =
        edit(applicationType) {
            setProperty(AUTO, settings.installAutomatically.toString())
            setProperty(VIA_LINK, settings.installedViaLink.toString())
            setOrRemove(QUALITY, settings.filter.quality?.name)
            setOrRemove(MAJOR, settings.filter.majorVersion?.name)
            setOrRemove(CUSTOM_NAME, settings.customName)
        }

    override fun updateSettings(id: String, transform: (SettingsModel) -> SettingsModel) {
        val model = entry(id)?.settingsModel ?: return
        // Does nothing for a tool that is not installed; a transform that leaves no DTO stores a
        // default ToolSettingsDTO.
        val dto = transform(model).settingsDTO ?: ToolSettingsDTO()
        edit(id) {
            setProperty(RUN_AS_ADMIN, dto.runAsAdmin.toString())
            setOrRemove(MAX_MEMORY, dto.maxMemory)
            setOrRemove(DATA_LOCATION, dto.dataLocation)
        }
    }

    /**
     * Takes the first match over local then auto entries, which includes placeholders for first
     * installs still in flight.
     */
    private fun entry(applicationType: String) =
        state.value.let { it.local + it.auto }.firstOrNull { it.feedItem.applicationType == applicationType }

    private fun feedBuilds(applicationType: String) = feed.map { it.item }.filter { it.applicationType == applicationType }

    /**
     * A missing file gives empty Properties.
     */
    private fun props(applicationType: String) = loadProperties(toolsDir.resolve(applicationType).resolve(TOOL_FILE))

    /**
     * A tool counts as installed exactly when its directory holds tool.properties.
     */
    private fun installedTypes(): List<String> =
        toolsDir.toFile().listFiles { f -> File(f, TOOL_FILE).isFile }.orEmpty().map { it.name }

    /**
     * Shares a monitor with refresh, so one read-modify-write of a tool file never interleaves
     * with another edit or a rebuild.
     */
    @Synchronized
    private fun edit(applicationType: String, change: Properties.() -> Unit) {
        props(applicationType).apply(change).store(toolsDir.resolve(applicationType).resolve(TOOL_FILE))
        refresh()
    }

    @Synchronized
    private fun refresh() {
        // Sorted by ORDER, then by name; tools never moved have Int.MAX_VALUE and come after the
        // ordered ones, alphabetically.
        val installed = installedTypes().map { entry(it, props(it)) }
            .sortedWith(compareBy({ it.second }, { it.first.feedItem.name })).map { it.first }
        // In-flight installs of tools not yet on disk get placeholder entries; an update of an
        // installed tool shows its progress on the existing entry instead.
        val fresh = installing.filterKeys { type -> installed.none { it.feedItem.applicationType == type } }
            .map { (type, install) -> ApplicationManagerModelLocalEntryModel(type, CHANNEL, install.first, isInstalled = false, progress = install.second) }
        val remote = feed.groupBy { it.item.applicationType }.map { (type, tool) ->
            val builds = tool.map { it.item }
            ApplicationManagerModelRemoteEntryModel(
                builds.filter { it.quality == AppQuality.RELEASE }.ifEmpty { builds }.maxWith(compareBy(buildOrder) { it.build }),
                isOnline = tool.any { it.online },
                installedBuilds = toolsDir.resolve(type).toFile().list().orEmpty().filter { it in builds.map { b -> b.build } },
                builds = builds.sortedWith(compareBy(buildOrder) { it.build }).reversed(),
            )
        }
        // Tools installed through a link go to auto; the rest, plus the placeholders, go to local.
        state.value = ApplicationManagerModel(
            local = installed.filter { it.settings?.installedViaLink != true } + fresh,
            auto = installed.filter { it.settings?.installedViaLink == true },
            remote = remote,
        )
    }

    private fun entry(type: String, p: Properties): Pair<ApplicationManagerModelLocalEntryModel, Int> {
        val build = p.getProperty(BUILD)
        val settings = ChannelSettings(
            installAutomatically = p.getProperty(AUTO).toBoolean(),
            filter = ChannelFilter(p.getProperty(QUALITY)?.let(AppQuality::valueOf), p.getProperty(MAJOR)?.let(::MajorVersion)),
            installedViaLink = p.getProperty(VIA_LINK).toBoolean(),
            customName = p.getProperty(CUSTOM_NAME),
        )
        val builds = feedBuilds(type)
        val quality = settings.filter.quality ?: AppQuality.RELEASE
        // An update must be newer than the active build, not skipped, of exactly the chosen
        // quality, and in the chosen major version if one is set; the newest such build wins.
        // Example: active 241.10 on RELEASE, with a feed of release 241.9, non-release 241.12 and
        // release 241.14, gives 241.14.
        val update = builds.filter {
            buildOrder.compare(it.build, build) > 0 && it.build != p.getProperty(SKIPPED) && it.quality == quality &&
                (settings.filter.majorVersion == null || it.majorVersion == settings.filter.majorVersion)
        }.maxWithOrNull(compareBy(buildOrder) { it.build })
        // A build missing from the feed is rebuilt from the stored name and per-build version,
        // falling back to the build string when no version was stored.
        val item = builds.firstOrNull { it.build == build }
            ?: RemoteFeedItem(type, p.getProperty(NAME), p.getProperty(VERSION + build) ?: build, build)
        // the quality levels: those of the tool's builds; a level's label is blank, the level is told apart by its quality
        val levels = (builds.map { it.quality } + quality).distinct().sorted()
            .map { QualityLevel(QualityItem("", null, it.ordinal), it == quality, it) }
        val entry = ApplicationManagerModelLocalEntryModel(
            id = type,
            channelId = CHANNEL,
            feedItem = item,
            settings = settings,
            defaultUpdate = update,
            progress = installing[type]?.second,
            settingsModel = SettingsModel(
                p.getProperty(INTELLIJ)?.let {
                    // The default data location is the config/<type>/<version> directory, the same
                    // tree that ApplicationDiskUsageImpl scans under config.
                    IntelliJModel(it, p.getProperty(DATA_LOCATION) ?: configDir.resolve(type).resolve(item.version).toString())
                },
                ToolSettingsDTO(p.getProperty(RUN_AS_ADMIN).toBoolean(), p.getProperty(MAX_MEMORY), p.getProperty(DATA_LOCATION)),
            ),
            filter = FilterModel(QualityFilterModel(levels), MajorVersionFilterModel(settings.filter.majorVersion != null)),
            logsDirectory = toolsDir.resolve(type).resolve("logs"),
        )
        // Unordered tools sort last through Int.MAX_VALUE.
        return entry to (p.getProperty(ORDER)?.toIntOrNull() ?: Int.MAX_VALUE)
    }

    private fun Properties.setOrRemove(key: String, value: String?) {
        if (value == null) remove(key) else setProperty(key, value)
    }

    private companion object {
        /**
         * Connect and read timeouts in milliseconds, for both the feed and the archive downloads.
         */
        const val TIMEOUT = 10_000
        const val TOOL_FILE = "tool.properties"
        /**
         * The single channel id that every local entry carries.
         */
        const val CHANNEL = "release"
        const val NAME = "name"
        const val BUILD = "build"
        const val PREVIOUS = "previous"
        const val SKIPPED = "skipped"
        /**
         * A key prefix giving one key per build, such as version.241.14.
         */
        const val VERSION = "version."
        const val ORDER = "order"
        const val AUTO = "installAutomatically"
        const val VIA_LINK = "installedViaLink"
        const val QUALITY = "quality"
        const val MAJOR = "majorVersion"
        const val CUSTOM_NAME = "customName"
        const val RUN_AS_ADMIN = "runAsAdmin"
        const val MAX_MEMORY = "maxMemory"
        const val DATA_LOCATION = "dataLocation"
        const val INTELLIJ = "intellij"
        const val STAGING_FEED = "staging-feed"
    }
}
