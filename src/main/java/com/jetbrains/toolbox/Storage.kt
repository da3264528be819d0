package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.Freshness

/** What the program remembers between runs besides settings. */
data class Storage(
    val selectedMainPageTab: Tab = Tab.Tools,
    val displayProjectLists: Map<String, Boolean> = emptyMap(),
    val toolFreshness: Map<String, Freshness> = emptyMap(),
    val availableToolsVisibility: Boolean = true,
)

/** The key of a tool's entry in [Storage.toolFreshness]: its type and launch date. */
fun toolFreshnessKey(applicationType: String, launched: String) = "$applicationType@$launched"
