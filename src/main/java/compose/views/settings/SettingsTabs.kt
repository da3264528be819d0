package compose.views.settings

/** Tabs of the settings screen; the ordinal is the tab's index. */
enum class SettingsTabs { Settings, About }
