/*
 * Renders the collapsible configuration panel for one installed tool, built from that tool's model
 * and from the app-wide settings flow. Expanding or collapsing the panel sends an analytics event.
 * Each edit goes through applicationManager.updateSettings keyed by tool.id, which copies the
 * tool's settings object. Fields for memory, data location, system properties and plugins appear
 * only when the tool has an IntelliJ model. The shell-script field is skipped unless the tool has
 * that model or matches one application type.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.LayoutDirection
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.analytics.Counters.UI
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventSection
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.IntelliJModel
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import compose.components.form.BooleanPreference
import compose.components.form.CollapsibleSection
import compose.components.form.Field
import compose.components.form.PathInput
import compose.components.form.defaultFieldPaddings
import jewel.Label
import jewel.unit

@Composable
fun ConfigurationSection(tool: ApplicationManagerModelLocalEntryModel) {
	val statisticsManager = LocalStatisticsManager.current
	val i18n = LocalI18n.current
	val settingsManager = LocalSettingsManager.current
	// Collected as Compose state, so a change to the global settings recomposes this section; only
	// the shell-script field at the end reads it.
	val settings by settingsManager.settings.collectAsState()

	// Expansion changes are logged as expandSection combined with the lambda's argument and the
	// configuration section, so collapse and expand share one event path.
	CollapsibleSection(
		title = i18n.tr(ConfigurationSectionLabels.encodedLabel5),
		onToggleExpansion = { generator ->
			statisticsManager.event(UI.ToolSettings, EventAction.expandSection + generator + EventSection.configuration)
		}
	) {
		val osIntegrationManager = LocalOsIntegration.current
		val applicationManager = LocalApplicationManager.current

		// Top padding is forced to 0 while the other sides keep the default field paddings,
		// resolved for left-to-right layout regardless of locale.
		Field(
			paddingValues = PaddingValues(
				start = defaultFieldPaddings.calculateStartPadding(LayoutDirection.Ltr),
				top = 0.unit,
				end = defaultFieldPaddings.calculateEndPadding(LayoutDirection.Ltr),
				bottom = defaultFieldPaddings.calculateBottomPadding()
			)
		) {
			InstalledBuild(
				tool,
				i18n,
				applicationManager
			)
		}

		Field(
			label = {
				ToolDirectoryLabel(
					i18n
				)
			},
			description = { ToolDirectoryPath(tool, i18n) },
			trailing = {
				ShowToolDirectoryLink(
					i18n,
					osIntegrationManager,
					tool
				)
			}
		) {
			LastLaunched(tool)
		}
		if (OS.isWindows()) {
			// Shown only on Windows; a missing settingsDTO displays as unchecked.
			BooleanPreference(
				i18n.tr(ConfigurationSectionLabels.encodedLabel7),
				tool.settingsModel.settingsDTO?.runAsAdmin ?: false,
				{ runAsAdmin ->
					applicationManager.updateSettings(tool.id) {
						// If settingsDTO is null, the safe-call copy stays null and the toggle
						// leaves no stored value.
						it.copy(settingsDTO = it.settingsDTO?.copy(runAsAdmin = runAsAdmin))
					}
				}
			)
		}


		tool.settingsModel.intellij?.let { model: IntelliJModel ->
			var memoryIndicator by remember { mutableStateOf(true) }
			Field(
				label = { Label(i18n.tr(ConfigurationSectionLabels.encodedLabel10, model.defaultXmx.normalizeXmx())) }
			) {

				MemoryOptions(
					model,
					i18n,
					maxMemory = tool.settingsModel.settingsDTO?.maxMemory,
					memoryIndicator = memoryIndicator,
					setMemoryIndicatorVisible = { memoryIndicator = it }
				) { newDir ->
					applicationManager.updateSettings(tool.id) {
						// Clearing the memory field stores the model's default -Xmx instead of an
						// empty string.
						val newMaxMemory = if (newDir.isEmpty()) model.defaultXmx else newDir
						it.copy(settingsDTO = it.settingsDTO?.copy(maxMemory = newMaxMemory))
					}
				}
			}

			PathInput(
				model.dataLocation,
				{ newDir ->
					applicationManager.updateSettings(tool.id) {
						val newDataLocation = it.settingsDTO?.copy(dataLocation = newDir)
						it.copy(settingsDTO = newDataLocation)
					}
				},
				i18n.tr(ConfigurationSectionLabels.encodedLabel9),
				label = i18n.tr(ConfigurationSectionLabels.encodedLabel3)
			)

			Field(
				label = {
					SystemProperties(tool, i18n, statisticsManager, applicationManager, os = osIntegrationManager)
				}
			) {
				Plugins(
					i18n
				)
			}
		}

		// Tools without an IntelliJ model end the section here unless their application type
		// equals encodedLabel8.
		if (tool.settingsModel.intellij == null &&
			tool.feedItem.applicationType != ConfigurationSectionLabels.encodedLabel8
		) return@CollapsibleSection


		val enabled = settings.shellScripts.enabled
		Field(
			label = { ShellScriptLabel(enabled, i18n, statisticsManager) }
		) {
			ShellScriptName(enabled, tool, i18n, settings, applicationManager)
		}
	}
}
/**
 * Keys handed to i18n.tr; their contents are used only as translation or comparison keys.
 */
private object ConfigurationSectionLabels {
	val encodedLabel3 = "\'\u7323\u7946\u5059\u68CD_Ojec\u100A\u6786\u1023\u652D\u48C1tW\'"
	val encodedLabel5 = "\'\u4622\u48A1\u624C\u2446\u409D\'"
	val encodedLabel7 = "\'\u2C59\u3C47\u435E\u5975\u74A2\u7AD4\u1305\u6B78Ge\u8890:\'"
	val encodedLabel8 = "\'\u3CD0\u3D73\u66E2\u58E7\u5F55\u56A0\u26E9\u56BAop\u2473\u54FD\'"
	val encodedLabel9 = "\'\u7305\u5093\u2538\u4A66\u0385\'"
	val encodedLabel10 = "\'\u79BA\u4824\u315E\u7997\u6DDC\u6CED\u218A\u560C\u4E37\'"
}
// Converts an -Xmx value (plain bytes or with a k/m/g suffix) to megabytes; unparsable values give 0.
internal fun String.normalizeXmx(): Long {
	val value = toLongOrNull()
	// A bare number is taken as bytes, e.g. "1073741824" gives 1024.
	if (value != null) return value / 1024 / 1024
	// For example, "2097152k" gives 2097152 / 1024 = 2048; a non-numeric prefix gives 0.
	if (endsWith('k', true)) return (trimEnd('k', 'K').toLongOrNull() ?: 0L) / 1024
	// trimEnd drops every trailing g or G, so "2g" and "2gg" both give 2048.
	if (endsWith('g', true)) return (trimEnd('g', 'G').toLongOrNull() ?: 0L) * 1024
	// Already in megabytes, so "512m" returns 512 unchanged.
	if (endsWith('m', true)) return trimEnd('m', 'M').toLongOrNull() ?: 0L
	return toLongOrNull() ?: 0L
}
