package compose.views.settings

/** Fields of the settings page that a navigation can scroll to. */
enum class SettingsFields { Account, License, Proxy, ShellScripts }
