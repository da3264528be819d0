package compose.views.settings.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.materializerOf
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.platform.ViewConfiguration
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings
import jewel.Input
import org.xnap.commons.i18n.I18n

// Strings are stored encrypted in two blocks of length-prefixed chunks, each block with its own key.
private val strings: Array<String> = run {
    val decoded = arrayOfNulls<String>(8)
    var count = 0
    var packed = ""
    var length = packed.length
    var chunkLength = 8
    var offset = -1
    var key = 32
    var secondBlock = false
    while (true) {
        offset++
        decoded[count++] = decode(key, unmask(packed.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset < length) {
            chunkLength = packed[offset].code
        } else if (!secondBlock) {
            packed = ""
            length = packed.length
            chunkLength = 28
            offset = -1
            key = 107
            secondBlock = true
        } else {
            break
        }
    }
    @Suppress("UNCHECKED_CAST")
    decoded as Array<String>
}

private fun unmask(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x14).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 118
            1 -> 6
            2 -> 86
            3 -> 110
            4 -> 88
            5 -> 66
            else -> 20
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

internal class ProxySectionAuthFields(
    private val i18n: I18n,
    private val settings: State<SelfSettings>,
    private val settingsManager: SettingsManager,
    private val savedPassword: MutableState<String>
) : Function3<RowScope, Composer, Int, Unit> {
    @Composable
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        val guard = controlFlags()
        if (changed and 81 != 16 || !composer.skipping) {
            composer.startReplaceableGroup(-1113030915)
            sourceInformation(composer, strings[7])
            val modifier = Modifier
            val measurePolicy = columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
            composer.startReplaceableGroup(1376089394)
            sourceInformation(composer, strings[5])
            sourceInformationMarkerStart(composer, 103361330, strings[6])
            val density = composer.consume(LocalDensity) as Density
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerStart(composer, 103361330, strings[2])
            val layoutDirection = composer.consume(LocalLayoutDirection) as LayoutDirection
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerStart(composer, 103361330, strings[2])
            val viewConfiguration = composer.consume(LocalViewConfiguration) as ViewConfiguration
            sourceInformationMarkerEnd(composer)
            val constructor = ComposeUiNode.Constructor
            val materializer = materializerOf(modifier)
            if (composer.applier !is Applier) {
                invalidApplier()
            }
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor)
                if (guard == null) {
                    composer.useNode()
                }
            } else {
                composer.useNode()
            }
            composer.disableReusing()
            val updater = Updater<ComposeUiNode>(composer)
            updater.set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
            updater.set(density, ComposeUiNode.SetDensity)
            updater.set(layoutDirection, ComposeUiNode.SetLayoutDirection)
            updater.set(viewConfiguration, ComposeUiNode.SetViewConfiguration)
            composer.enableReusing()
            materializer.invoke(SkippableUpdater<ComposeUiNode>(composer), composer, 0)
            composer.startReplaceableGroup(2058660585)
            val contentChanged = 0
            composer.startReplaceableGroup(276693625)
            sourceInformation(composer, strings[3])
            if (contentChanged and 11 != 2 || !composer.skipping) {
                val columnScopeChanged = 6
                if (columnScopeChanged and 81 != 16 || !composer.skipping) {
                    val sectionValue = settings.value.proxy.auth
                    val username = sectionValue.username
                    Input(
                        username, null, null,
                        ProxySectionUsernameChanged(settingsManager),
                        false, false,
                        i18n.tr(strings[0]),
                        null, false, null, null,
                        composer, 0, 0, 1974
                    )
                    Input(
                        savedPassword.value, null, null,
                        ProxySectionPasswordChanged(settingsManager, savedPassword),
                        false, false,
                        i18n.tr(strings[1]),
                        null, false, null,
                        PasswordVisualTransformation(),
                        composer, 0, 0, 950
                    )
                    if (guard == null) {
                        composer.skipToGroupEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                if (guard == null) {
                    composer.skipToGroupEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            // Without flags the group is also skipped after its content.
            if (guard != null) {
                return
            }
        }
        composer.skipToGroupEnd()
    }
}
