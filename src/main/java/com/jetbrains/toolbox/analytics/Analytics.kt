/*
 * Builds statistics event payloads as ordered key/value maps. Each subclass contributes one key,
 * and the classes with private constructors offer a fixed set of values through their companions.
 * Callers combine ready-made parts with plus, so EventAction.open + EventSource.toolTab prints as
 * "action=open,source=toolTab".
 */
package com.jetbrains.toolbox.analytics

/** Key/value payload of a statistics event; parts combine with `+`. */
open class EventData(vararg pairs: Pair<String, String>) {
    /**
     * linkedMapOf keeps the pairs in the given order; a repeated key keeps its last value.
     */
    val values: Map<String, String> = linkedMapOf(*pairs)

    /**
     * Keys of this payload come first in their order, followed by the new keys of other. On a
     * shared key, other's value wins, so Tool("a") + Tool("b") gives "tool=b". The result is a
     * plain EventData, not the subclass of either side.
     */
    operator fun plus(other: EventData): EventData =
        EventData(*(values + other.values).toList().toTypedArray())

    /**
     * Joins the pairs as key=value separated by commas, without escaping.
     */
    override fun toString(): String = values.entries.joinToString(",") { "${it.key}=${it.value}" }

    class Tool(applicationType: String) : EventData("tool" to applicationType)
    class Link(type: String) : EventData("link" to type)
    class Service(fusId: String) : EventData("service" to fusId)
    class Build(build: String) : EventData("build" to build)
}

/**
 * The private constructor makes the companion values the only actions; the same holds for the
 * event classes below.
 */
class EventAction private constructor(name: String) : EventData("action" to name) {
    companion object {
        val open = EventAction("open")
        val ok = EventAction("ok")
        val cancel = EventAction("cancel")
        val action = EventAction("action")
        val changeLanguage = EventAction("changeLanguage")
        val delete = EventAction("delete")
        val expandSection = EventAction("expandSection")
        val hide = EventAction("hide")
        val install = EventAction("install")
        val uninstall = EventAction("uninstall")
        val login = EventAction("login")
        val logout = EventAction("logout")
        val register = EventAction("register")
        val remove = EventAction("remove")
    }
}

class EventGenerator private constructor(name: String) : EventData("generator" to name) {
    companion object {
        val mouse = EventGenerator("mouse")
        val hotkey = EventGenerator("hotkey")
    }
}

class EventSource private constructor(name: String) : EventData("source" to name) {
    companion object {
        val serviceTab = EventSource("serviceTab")
        val toolTab = EventSource("toolTab")
        val toolVersions = EventSource("toolVersions")
        val otherVersions = EventSource("otherVersions")
        val toolSettings = EventSource("toolSettings")
    }
}

class EventSection private constructor(name: String) : EventData("section" to name) {
    companion object {
        val internal = EventSection("internal")
        val configuration = EventSection("configuration")
    }
}

class EventType private constructor(name: String) : EventData("type" to name) {
    companion object {
        val online = EventType("online")
    }
}

class SelectedItem private constructor(name: String) : EventData("selected" to name) {
    companion object {
        val remove = SelectedItem("remove")

        /** The analytics value of a menu item id; null when the item has none. */
        fun mapValueToEventData(value: String): EventData? = if (value.isEmpty()) null else SelectedItem(value)
    }
}

class Notification private constructor(name: String) : EventData("notification" to name) {
    companion object {
        val confirmUninstall = Notification("confirmUninstall")
    }
}

class Tab private constructor(name: String) : EventData("tab" to name) {
    companion object {
        val settings = Tab("settings")
        val about = Tab("about")
        val overview = Tab("overview")
        val versions = Tab("versions")
    }
}

object Counters {
    enum class UI {
        AvailableTools, InstalledTools, LeftoverIDEDirectories, Notifications, OnlineToolsPopup, SelfSettings,
        ServicesActions, SettingsOpenCloudCertified, ToggleWindowToCloseByHotKey, ToolSettings, Tools, ToolsOpenWebsite,
    }
}
