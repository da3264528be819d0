/*
 * Shows an available tool's page as two tabs, overview and other versions, above an install
 * footer, and sends tab switches and installs to statistics. It matches the tool against the
 * application manager's state to learn install progress. That progress, together with the
 * installed builds, decides whether the layout is wide. Tab titles come from a lazily decoded
 * string table. On the first composition, a tool with no installed builds has its freshness set to
 * Explored.
 */
package compose.views.tools.available

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.Freshness
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalStorageManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.analytics.Tab

import components.layout.View

import compose.components.TabSwitch
import compose.components.TabSwitchItemTitleImpl
import compose.views.tools.available.components.ToolInstallFooter
import compose.views.tools.available.components.ToolOverview
import compose.components.ToolVersionsGrid

import jewel.getUnit

import unnamed.APP_HORIZONTAL_PADDING

@Composable
fun Overview(model: ApplicationManagerModelRemoteEntryModel) {
	val applicationManager = LocalApplicationManager.current
	val storageManager = LocalStorageManager.current
	val statisticsManager = LocalStatisticsManager.current
	val i18n = LocalI18n.current
	// The saveable key joins application type and name, so each tool keeps its own selected tab;
	// index 0 is the overview and 1 is versions.
	var selectedTab by rememberSaveable("${model.feedItem.applicationType}${model.feedItem.name}") { mutableStateOf(0) }

	val modelJson by applicationManager.state.collectAsState()
	// Null when the state has no local entry for this tool, in which case progress is also null.
	val localEntry = modelJson.matchLocalEntry(model)

	val progress = localEntry?.progress
	// The keys recompute the flag when progress changes or, for online entries, when the installed
	// build count changes; offline entries use the constant -1, so only progress retriggers it.
	val isFreshInstalled by remember(
		progress,
		if (model.isOnline) {
			model.installedBuilds.size
		} else {
			-1
		}
	) {
		// True only when no install is running and the feed's current build is installed; for
		// example, null progress with the build in installedBuilds gives true, and any progress
		// gives false.
		mutableStateOf(
			progress == null &&
				model.installedBuilds.contains(model.feedItem.build)
		)
	}

	// The footer logs the install with tool type and build only, and ToolInstallFooter starts the
	// install; the layout is wide only on the overview tab while the tool is not freshly
	// installed.
	View(
		footer = {
			ToolInstallFooter(
				model = model,
				viewAction = {
					statisticsManager.event(
						Counters.UI.AvailableTools,
						EventAction.install + EventData.Tool(model.feedItem.applicationType) + EventData.Build(
							model.feedItem.build
						)
					)
				},
			)
		},
		contentPadding = PaddingValues(getUnit(0)),
		scrollable = false,
		content = {
			// The versions tab is enabled and filled only for entries that are not online
			val displayOtherVersion = !model.isOnline
			TabSwitch(
				items = listOf(
					TabSwitchItemTitleImpl(title = i18n.tr(Labels[0])) {
						ToolOverview(
							model = model,
							modifier = Modifier.padding(horizontal = APP_HORIZONTAL_PADDING)
						)
					},
					TabSwitchItemTitleImpl(title = i18n.tr(Labels[2]), enabled = displayOtherVersion) {
						// The tab is already disabled for online entries, but its content lambda
						// still needs a body, so Unit renders nothing.
						if (displayOtherVersion) {
							// Installs from the grid log the chosen item's type and build plus the
							// generator and the versions source, unlike the footer's event.
							ToolVersionsGrid(
								model = model,
								onInstall = { item, generator ->
									statisticsManager.event(
										Counters.UI.AvailableTools,
										EventAction.install + EventData.Tool(item.applicationType) + EventData.Build(
											item.build
										) + generator +
											EventSource.toolVersions
									)
								})
						} else {
							Unit
						}
					}
				),
				selectedIdx = selectedTab,
				onSelectionChange = { i, g ->
					selectedTab = i
					val tab = if (selectedTab == 0) Tab.overview else Tab.versions
					statisticsManager.event(
						Counters.UI.AvailableTools,
						EventAction.open + EventGenerator.mouse + tab
					)
				}
			)
		},
		isWide = selectedTab == 0 && !isFreshInstalled,
	)

	// Keyed on Unit, so it runs once each time the page enters composition, not on every
	// recomposition.
	LaunchedEffect(Unit) {
		// Only tools with no installed build are marked, and launched is passed as stored.
		if (model.installedBuilds.isEmpty())
			storageManager.setToolFreshness(model.feedItem.applicationType, model.feedItem.launched, Freshness.Explored)
	}
}

/**
 * Decoded on the first lookup of a tab title; only indices 0 and 2 are read.
 */
private val Labels by xorObfStrings(117, 47, 0x70)

/**
 * Seven entries, indexed by character position modulo 7 in the decoder.
 */
private val labelXorTable = intArrayOf(2, 108, 44, 69, 60, 94, 112)

// Tab title keys are stored encoded; two blobs of length-prefixed chunks, each decoded with its own key.
private fun xorObfStrings(firstKey: Int, secondKey: Int, singleCharMask: Int): Lazy<Array<String>> = lazy {
	// Collects chunks from both blobs in order, so indices run through the first blob and continue
	// into the second.
	val result = ArrayList<String>(4)
	for ((blob, key) in listOf("" to firstKey, "" to secondKey)) {
		// An empty blob returns four empty strings at once and drops any chunks already decoded
		// from an earlier blob.
		if (blob.isEmpty()) return@lazy Array(4) { "" }
		// The first chunk of each blob is 8 characters; each later chunk's length is the code of
		// the character just before it.
		var chunkLength = 8
		var pos = 0
		while (true) {
			// If a stated length runs past the end of the blob, substring throws.
			val chars = blob.substring(pos, pos + chunkLength).toCharArray()
			// A one-character chunk is first XORed with singleCharMask, so it passes through two
			// masks.
			if (chars.size < 2) {
				chars[0] = (chars[0].code xor singleCharMask).toChar()
			}
			for (j in chars.indices) {
				// Each character is XORed with key xor the table entry for its position; for
				// example, position 9 uses labelXorTable[2], which is 44.
				chars[j] = (chars[j].code xor (key xor labelXorTable[j % 7])).toChar()
			}
			// Interned so that equal results share one instance.
			result.add(String(chars).intern())
			pos += chunkLength
			if (pos >= blob.length) break
			// Reads the next length from the prefix character and steps past it; for example, a
			// prefix with code 5 means the next five characters form a chunk.
			chunkLength = blob[pos].code
			pos++
		}
	}
	result.toTypedArray()
}
