/*
 * Loads the user's SelfSettings from a properties file in the data directory, publishes them as a
 * MutableStateFlow, and rewrites the whole file whenever the flow takes a new value. It also
 * installs JVM-wide proxy handling. A ProxySelector turns the current proxy settings into a
 * java.net.Proxy on every connection. An Authenticator answers proxy challenges with the stored
 * username and a password kept in its own file. read and write are the two directions of one key
 * scheme, so a key added to one must be added to the other.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.GraphicsApi
import com.jetbrains.toolbox.datamodel.InternalSettings
import com.jetbrains.toolbox.datamodel.JbaSettings
import com.jetbrains.toolbox.datamodel.ProxyAuth
import com.jetbrains.toolbox.datamodel.ProxySettings
import com.jetbrains.toolbox.datamodel.ProxyType
import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.datamodel.ShellScriptsSettings
import com.jetbrains.toolbox.datamodel.StatisticsSettings
import com.jetbrains.toolbox.datamodel.Theme
import com.jetbrains.toolbox.datamodel.UILanguage
import com.jetbrains.toolbox.datamodel.UISettings
import java.io.IOException
import java.net.Authenticator
import java.net.InetSocketAddress
import java.net.PasswordAuthentication
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import java.util.Properties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/** Keeps [SelfSettings] in `settings.properties` of the data directory, saving every change. */
class SettingsManagerImpl(dataDir: Path = DataDir.path) : SettingsManager,
    CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.IO) {
    private val file = dataDir.resolve("settings.properties")

    /**
     * Read once at construction; keys that are missing or unparsable fall back to SelfSettings
     * defaults (see read). Assigning or updating this flow is what saves the settings, through the
     * collector in init.
     */
    override val settings = MutableStateFlow(read(loadProperties(file)))

    val modalActionProgress = Signal<String>()
    val modalActionFinished = Signal<Unit>()
    val proxyCredentialsRequired = Signal<String>(keepUnheard = true)

    /** Kept apart from the plain settings, in its own file. */
    private val passwordFile = dataDir.resolve("proxy.password")
    /**
     * Empty when the file does not exist, and empty also means not known: the Authenticator then
     * reports a credentials request instead of answering. The file is read only here; later
     * changes go through setProxyPassword.
     */
    var proxyPassword: String = if (Files.exists(passwordFile)) Files.readString(passwordFile) else ""
        private set

    init {
        // drop(1) skips the value the flow holds at subscription, which was just read from the
        // file, so start-up does not rewrite it. UNDISPATCHED makes collect subscribe before the
        // constructor returns; with a dispatched start, an update made before the coroutine ran
        // would become the dropped first value and never be saved. StateFlow skips equal values,
        // so setting unchanged settings writes nothing. This block must stay below the settings
        // and proxyPassword declarations, since Kotlin runs initializers in text order.
        launch(start = CoroutineStart.UNDISPATCHED) { settings.drop(1).collect { write(it).store(file) } }
        // The program's connections go through the proxy of the settings; a proxy that asks for credentials
        // that are not known raises proxyCredentialsRequired, also before anyone listens (the feed reads at start).
        ProxySelector.setDefault(object : ProxySelector() {
            // Called by the JDK for each connection the JVM opens and reads settings.value every
            // time, so a changed proxy applies to the next connection without reinstalling the
            // selector.
            override fun select(uri: URI): List<Proxy> {
                val proxy = settings.value.proxy
                if (!proxy.isRemote) return listOf(Proxy.NO_PROXY)
                // The host setting may carry a port; prefixing "//" makes URI parse it as an
                // authority, so "name:3128" yields host "name" and port 3128. A blank or
                // unparsable host gives no URI host, and the connection goes direct.
                val address = runCatching { URI("//" + proxy.host) }.getOrNull()?.takeIf { it.host != null } ?: return listOf(Proxy.NO_PROXY)
                val type = if (proxy.type == ProxyType.SOCKS) Proxy.Type.SOCKS else Proxy.Type.HTTP
                // Without an explicit port, a SOCKS proxy gets 1080 and an HTTP proxy gets 80; for
                // example, host "name" with type SOCKS becomes name:1080.
                val port = if (address.port != -1) address.port else if (type == Proxy.Type.SOCKS) 1080 else 80
                // The name is left unresolved, so select itself does no DNS lookup.
                return listOf(Proxy(type, InetSocketAddress.createUnresolved(address.host, port)))
            }

            override fun connectFailed(uri: URI, address: SocketAddress, e: IOException) {}
        })
        Authenticator.setDefault(object : Authenticator() {
            override fun getPasswordAuthentication(): PasswordAuthentication? {
                // Only proxy challenges are answered; a server asking for credentials gets none
                // from here.
                if (requestorType != RequestorType.PROXY) return null
                // With no stored password, the proxy host is reported so that credentials can be
                // asked for, and this challenge gets no answer; once setProxyPassword has run, the
                // next challenge is answered.
                if (proxyPassword.isEmpty()) {
                    proxyCredentialsRequired.emit(settings.value.proxy.host)
                    return null
                }
                return PasswordAuthentication(settings.value.proxy.auth.username, proxyPassword.toCharArray())
            }
        })
    }

    /**
     * The in-memory value changes before the file is written, so if the write throws, the new
     * password is still used for this run but is not kept for the next. Parent directories are
     * created so that a fresh data directory works.
     */
    override fun setProxyPassword(password: String) {
        proxyPassword = password
        Files.createDirectories(passwordFile.parent)
        Files.writeString(passwordFile, password)
    }

    override fun onModalActionProgress(handler: (String) -> Unit) = modalActionProgress.subscribe(handler)
    override fun onModalActionFinished(handler: (Unit) -> Unit) = modalActionFinished.subscribe(handler)
    override fun onProxyCredentialsRequired(handler: (proxyUrl: String) -> Unit) = proxyCredentialsRequired.subscribe(handler)

    /**
     * Builds SelfSettings from properties, taking each missing or unreadable value from a
     * default-constructed SelfSettings, so an empty or absent file yields exactly the defaults.
     */
    private fun read(p: Properties): SelfSettings {
        val d = SelfSettings()
        fun s(key: String, default: String) = p.getProperty(key) ?: default
        // toBoolean is true only for "true" in any letter case; a present value such as "yes"
        // reads as false, not as the default.
        fun b(key: String, default: Boolean) = p.getProperty(key)?.toBoolean() ?: default
        // Matches the stored text against the enum constant names exactly: "Dark" gives
        // Theme.Dark, while "dark" or a missing key gives the default.
        fun <E : Enum<E>> e(key: String, default: E): E =
            default.declaringJavaClass.enumConstants.firstOrNull { it.name == p.getProperty(key) } ?: default
        return SelfSettings(
            ui = UISettings(b("ui.windowMode", d.ui.windowMode), e("ui.language", d.ui.language), e("ui.theme", d.ui.theme)),
            internal = InternalSettings(
                p.getProperty("internal.reuseWindowTimeoutMillis")?.toLongOrNull() ?: d.internal.reuseWindowTimeoutMillis,
                b("internal.allowKitchenSink", d.internal.allowKitchenSink),
                e("internal.graphicsApi", d.internal.graphicsApi),
                b("internal.useStaging", d.internal.useStaging),
                b("internal.showInstalledBuild", d.internal.showInstalledBuild),
                b("internal.showManuallyInstalledBuild", d.internal.showManuallyInstalledBuild),
            ),
            statistics = StatisticsSettings(b("statistics.enabled", d.statistics.enabled)),
            proxy = ProxySettings(
                e("proxy.type", d.proxy.type), s("proxy.host", d.proxy.host),
                ProxyAuth(s("proxy.auth.username", d.proxy.auth.username)), b("proxy.isRemote", d.proxy.isRemote),
            ),
            jba = JbaSettings(p.getProperty("jba.active")),
            shellScripts = ShellScriptsSettings(b("shellScripts.enabled", d.shellScripts.enabled)),
            hiddenProjects = p.stringPropertyNames().filter { it.startsWith(HIDDEN) }.map { it.removePrefix(HIDDEN) }.toSet(),
            projectDefaultOpenItems = p.stringPropertyNames().filter { it.startsWith(OPEN_ITEM) }.associate {
                // The key after the prefix is the project path; the value is applicationId and
                // channelId joined by a newline, in the form write stores it.
                it.removePrefix(OPEN_ITEM) to p.getProperty(it).split('\n', limit = 2).let { (id, channel) -> ApplicationIdAndChannel(id, channel) }
            },
            feedUrl = s("feedUrl", d.feedUrl),
        )
    }

    /**
     * Writes every field each time, so the file always holds the full settings rather than a
     * difference. Properties escapes the newline in open-item values when storing, and read splits
     * on it again.
     */
    private fun write(s: SelfSettings) = Properties().apply {
        setProperty("ui.windowMode", s.ui.windowMode.toString())
        setProperty("ui.language", s.ui.language.name)
        setProperty("ui.theme", s.ui.theme.name)
        setProperty("internal.reuseWindowTimeoutMillis", s.internal.reuseWindowTimeoutMillis.toString())
        setProperty("internal.allowKitchenSink", s.internal.allowKitchenSink.toString())
        setProperty("internal.graphicsApi", s.internal.graphicsApi.name)
        setProperty("internal.useStaging", s.internal.useStaging.toString())
        setProperty("internal.showInstalledBuild", s.internal.showInstalledBuild.toString())
        setProperty("internal.showManuallyInstalledBuild", s.internal.showManuallyInstalledBuild.toString())
        setProperty("statistics.enabled", s.statistics.enabled.toString())
        setProperty("proxy.type", s.proxy.type.name)
        setProperty("proxy.host", s.proxy.host)
        setProperty("proxy.auth.username", s.proxy.auth.username)
        setProperty("proxy.isRemote", s.proxy.isRemote.toString())
        // A null active account writes no key, which read turns back into null.
        s.jba.active?.let { setProperty("jba.active", it) }
        setProperty("shellScripts.enabled", s.shellScripts.enabled.toString())
        // Only the key marks a hidden project; read ignores the value.
        s.hiddenProjects.forEach { setProperty(HIDDEN + it, "true") }
        s.projectDefaultOpenItems.forEach { (path, item) -> setProperty(OPEN_ITEM + path, item.applicationId + "\n" + item.channelId) }
        setProperty("feedUrl", s.feedUrl)
    }

    /**
     * Key prefixes for the per-project entries. read collects every key with such a prefix, so no
     * other setting key may start with one.
     */
    private companion object {
        const val HIDDEN = "project.hidden."
        const val OPEN_ITEM = "project.openItem."
    }
}
