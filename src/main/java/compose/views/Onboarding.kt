/*
 * Runs first-launch onboarding as a three-step wizard. The steps are a welcome screen with an
 * animation, the end-user agreement with a statistics checkbox, and a configure screen for UI
 * language and theme. The active step comes from the onboarding manager's flow. Stepping forward
 * calls acceptTechnicalStep, and finishing calls finishTechnicalSteps with the move to the main
 * screen as its callback. The statistics choice stays in a local MutableState handed to
 * AcceptAgreementStep, while language and theme changes go straight into the settings flow. Texts
 * and the animation resource path come from a string table decoded once at file load.
 */
package compose.views

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.datamodel.Theme
import com.jetbrains.toolbox.datamodel.UILanguage
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalEndUserAgreementManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOnboardingManager
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.i18n.i18n
import com.jetbrains.toolbox.i18n.tra

import compose.components.DEFAULT_BLINKER_HEIGHT
import compose.components.EuaText
import compose.components.Wizard
import compose.components.WizardAction
import compose.components.WizardHeader
import compose.components.WizardScope
import compose.components.WizardSelect
import compose.components.WizardStepItem
import compose.components.decorations.SecondaryText
import compose.components.decorations.defaultTween
import compose.components.defaultWizardTopPadding
import compose.components.layout.Zebra
import compose.jewel.SkottieAnimation
import compose.navigation.enterMain

import jewel.Checkbox
import jewel.DropdownItem
import jewel.JewelTheme
import jewel.Label
import jewel.NoIndication
import jewel.unit

import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import navigation.LocalNavigator

import org.jetbrains.skia.skottie.Animation

import unnamed.APP_VERTICAL_PADDING
import unnamed.BORDER_COLOR
import unnamed.FeatureColor

// String table of this file, unpacked once from length-prefixed encoded chunks.
private val strings: Array<String> =
    decodeStringTable()

/**
 * Unpacks two packed blocks into one 55-entry table in order. Each chunk goes through
 * maskSingleChar and then decodeChunk with the current block's key. If the first block is empty,
 * 55 empty strings are returned at once.
 */
private fun decodeStringTable(): Array<String> {
    val table = arrayOfNulls<String>(55)
    var count = 0
    var packed = ""
    if (packed.isEmpty()) return Array(55) { "" }
    var packedLength = packed.length
    var chunkLength = 7
    var index = -1
    // Key 66 applies to the first block; the switch below sets 51 for the second.
    var key = 66
    var secondPart = false
    while (true) {
        // index starts at -1. A first chunk of 7 covers 0..6, index then becomes 7, and the char
        // at 7 gives the next chunk's length.
        index++
        table[count++] = decodeChunk(key, maskSingleChar(packed.substring(index, index + chunkLength)))
        index += chunkLength
        if (index < packedLength) {
            chunkLength = packed[index].code
            continue
        }
        // Only the end of the second block stops the loop; the end of the first falls through to
        // the switch.
        if (secondPart) break
        // The second packed block uses its own first chunk length and key.
        packed = ""
        packedLength = packed.length
        chunkLength = 5
        index = -1
        key = 51
        secondPart = true
    }
    @Suppress("UNCHECKED_CAST")
    return table as Array<String>
}

/**
 * Only one-char chunks get the extra XOR with 0x75; longer ones are returned unchanged.
 */
private fun maskSingleChar(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x75).toChar()
    }
    return chars
}

/**
 * XORs each char in place with key XOR a salt chosen by position mod 7 (positions 0 and 7 both use
 * 25), then interns the string.
 */
private fun decodeChunk(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val salt = when (i % 7) {
            0 -> 25
            1 -> 67
            2 -> 106
            3 -> 112
            4 -> 28
            5 -> 74
            else -> 117
        }
        chars[i] = (chars[i].code xor (key xor salt)).toChar()
    }
    return String(chars).intern()
}

@Composable
fun Onboarding() {
    val endUserAgreementManager = LocalEndUserAgreementManager.current
    val onboardingManager = LocalOnboardingManager.current
    val statisticsManager = LocalStatisticsManager.current
    val settingsManager = LocalSettingsManager.current
    val applicationWindow = LocalApplicationWindow.current
    val navigator = LocalNavigator.current
    val localI18n = LocalI18n.current
    val scope = rememberCoroutineScope()

    // collectAsState turns the manager's step flow into Compose state, so the wizard recomposes
    // whenever the step changes.
    val activeStep = onboardingManager.currentTechnicalStep.collectAsState()
    // Seeded once from current settings. The checkbox edits only this local state, and the same
    // object is passed to AcceptAgreementStep.
    val shouldAllowStatistics = remember { mutableStateOf(settingsManager.settings.value.statistics.enabled) }

    // The step list is rebuilt on every recomposition, in the order welcome, agreement, configure.
    // The welcome step passes null for its first two buttons.
    val steps = listOf(
        WizardStepItem(
            null,
            null,
            content = {
                WelcomeStep()
            }
        ),
        WizardStepItem(
            backButton = WizardAction(
                title = localI18n.tr(strings[46]),
                onClick = HideWindowStep(applicationWindow, scope, statisticsManager)
            ),
            skipButton = null,
            continueButton = WizardAction(
                title = localI18n.tr(strings[7]),
                onClick = AcceptAgreementStep(endUserAgreementManager, settingsManager, shouldAllowStatistics)
            ),
            content = {
                EndUserAgreementStep(
                    allowStats = shouldAllowStatistics.value,
                    onAllowStatsChange = {
                        shouldAllowStatistics.value = it
                    }
                )
            },
        ),
        WizardStepItem(
            backButton = null,
            skipButton = null,
            continueButton = WizardAction(
                title = localI18n.tr(strings[21]),
                onClick = GoForwardStep
            ),
            content = {
                Configure()
            }
        )
    )

    Wizard(
        steps = steps,
        activeStep = activeStep.value.coerceIn(0, steps.size - 1),
        onStepChange = {
            onboardingManager.acceptTechnicalStep()
        },
        onFinished = {
            onboardingManager.finishTechnicalSteps {
                // This runs only when finishTechnicalSteps invokes the lambda it was given.
                navigator.enterMain()
            }
        })
}

@Composable
fun WizardScope.WelcomeStep() {
    val density = LocalDensity.current
    val localI18n = LocalI18n.current

    // remember reads the resource once per composition lifetime through the context class loader.
    // A missing resource gives null, and no animation is drawn.
    val animationRawContent: String? = remember {
        Thread.currentThread()
            .contextClassLoader
            .getResourceAsStream(strings[31])
            ?.use { String(it.readAllBytes()) }
    }
    // Starts at 254 and can only shrink, in the layout callback below.
    var animationSizeInPx by remember { mutableStateOf(254f) }
    var animationState by remember { mutableStateOf<Animation?>(null) }

    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .onGloballyPositioned { coordinates ->
                    // Shrink the animation when less height is available than its current size
                    val height = coordinates.size.height / density.density
                    // For example, a box 400 px tall at density 2 gives 200, which is below 254
                    // and replaces it. A later, taller box never grows it back.
                    if (height < animationSizeInPx) animationSizeInPx = height
                },
            contentAlignment = Alignment.Center
        ) {
            animationState?.let { animation ->
                val scaleFactor = animationSizeInPx / animation.height.coerceAtLeast(animation.width)
                SkottieAnimation(
                    animation = animation,
                    animate = false,
                    scaleFactor = scaleFactor * density.density,
                    modifier = Modifier.size(animationSizeInPx.dp)
                )
            }
        }
        Spacer(Modifier.height(APP_VERTICAL_PADDING))
        Spacer(Modifier.height(withVerticalRatio(defaultWizardTopPadding.value.toInt()).dp))
        Spacer(Modifier.height(withVerticalRatio(8).dp))
        WizardHeader(text = tra(localI18n, strings[37], strings[15] to strings[43]))
        Spacer(Modifier.height(withVerticalRatio(20).dp))
        val message = localI18n.tr(strings[29])
        SecondaryText(
            message,
            modifier = Modifier.width(256.dp),
            style = MaterialTheme.typography.body1,
            textAlign = TextAlign.Center,
            fontSize = 19.sp
        )
        Spacer(Modifier.height(withVerticalRatio(36).dp))
    }

    // Unit as the key means parsing happens once, after the first composition. Until it finishes,
    // animationState is null and the box stays empty.
    LaunchedEffect(Unit) {
        animationState = animationRawContent?.let { Animation.makeFromString(it) }
    }
}

@Composable
fun WizardScope.EndUserAgreementStep(
    allowStats: Boolean,
    onAllowStatsChange: (Boolean) -> Unit,
) {
    val localI18n = LocalI18n.current
    Column(horizontalAlignment = Alignment.Start) {
        Spacer(Modifier.height(withVerticalRatio(34).dp))
        EuaText(
            modifier = Modifier.weight(1f),
            values = PaddingValues(
                horizontal = 0.dp,
                vertical = withVerticalRatio(DEFAULT_BLINKER_HEIGHT.value.toInt()).dp
            )
        )
        Spacer(Modifier.height(withVerticalRatio(28).dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            // The checkbox shows allowStats and reports each toggle through onAllowStatsChange; it
            // holds no state of its own.
            Checkbox(
                title = tra(localI18n, strings[6], strings[35] to strings[20]),
                valueState = allowStats,
                onCheckedChange = { onAllowStatsChange(it) }
            )
        }
    }
}

@Composable
fun WizardScope.Configure() {
    val settingsManager = LocalSettingsManager.current
    val statisticsManager = LocalStatisticsManager.current
    val localI18n = LocalI18n.current
    val settings = settingsManager.settings.collectAsState()

    // One dropdown entry per UILanguage value, in enum order, labelled by its title.
    val items = UILanguage.values().map { DropdownItem(it.title, it) }

    Column(horizontalAlignment = Alignment.Start) {
        Spacer(Modifier.height(withVerticalRatio(52).dp))

        WizardHeader(localI18n.tr(strings[36]))
        Spacer(Modifier.height(withVerticalRatio(28).dp))
        Label(localI18n.tr(strings[42]))
        Spacer(Modifier.height(withVerticalRatio(12).dp))
        WizardSelect(
            items = items,
            selectedItem = settings.value.ui.language,
            onSelected = { language ->
                if (settingsManager.settings.value.ui.language != language) {
                    statisticsManager.notifyMessage("onboarding_language_changed")
                }
                settingsManager.settings.update {
                    // Only ui.language is replaced; the copy keeps every other setting as it was.
                    it.copy(ui = it.ui.copy(language = language))
                }
            }
        )
        Spacer(Modifier.height(withVerticalRatio(28).dp))
        Label(localI18n.tr(strings[16]))
        Spacer(Modifier.height(withVerticalRatio(12).dp))
        // Theme changes update settings the same way but send no statistics event.
        ThemeSelector(settings.value.ui.theme) { theme ->
            settingsManager.settings.update {
                it.copy(ui = it.ui.copy(theme = theme))
            }
        }
    }
}

@Composable
fun ThemeSelector(selectedTheme: Theme, onSelect: (Theme) -> Unit) {
    Zebra(21.dp, Modifier.selectableGroup(), false) {
        // The System theme is not offered on Linux, so only Light and Dark appear there.
        if (!OS.isLinux()) ThemeItem(
            Theme.System,
            selected = selectedTheme == Theme.System,
            onClick = onSelect
        )
        ThemeItem(Theme.Light, selected = selectedTheme == Theme.Light, onClick = onSelect)
        ThemeItem(Theme.Dark, selected = selectedTheme == Theme.Dark, onClick = onSelect)
    }
}

@Composable
private fun ThemeItemPlaceholder(top: Boolean, darkTheme: Boolean) {
    // The top half rounds its top corners and the bottom half its bottom corners, so together the
    // halves form one rounded card.
    val shape = if (top)
        RoundedCornerShape(
            topStart = ThemeItemCornerRadius,
            topEnd = ThemeItemCornerRadius,
        )
    else
        RoundedCornerShape(
            bottomStart = ThemeItemCornerRadius,
            bottomEnd = ThemeItemCornerRadius,
        )
    val offset = if (top) 1.5.dp else -1.5.dp

    // Each half renders under its own JewelTheme, so MaterialTheme.colors.background is that
    // half's theme background.
    JewelTheme(isDark = darkTheme) {
        Box(
            modifier = Modifier
                .background(MaterialTheme.colors.background, shape)
                .size(ThemeItemWidth - 1.dp, ThemeItemHeight / 2 - 1.dp),
            contentAlignment = Alignment.Center) {

            Zebra(
                0.75.unit,
                Modifier.offset(y = offset),
                false,
                Alignment.CenterVertically
            ) { ThemePreviewLine() }
        }
    }
}

@Composable
fun ThemeItem(
    theme: Theme,
    selected: Boolean,
    onClick: (Theme) -> Unit,
) {
    // Border colour and width animate with defaultTween(120), between primary at 2 dp when
    // selected and the border colour at 1 dp otherwise.
    val state = animateColorAsState(
        targetValue = if (selected) MaterialTheme.colors.primary else BORDER_COLOR.current,
        animationSpec = defaultTween(120)
    )
    val borderWidth = animateFloatAsState(
        targetValue = if (selected) 2f else 1f,
        animationSpec = defaultTween(120)
    )
    // Light and Dark get their own labels. Any other theme, such as System, gets the third label.
    val label = when (theme) {
        Theme.Light -> i18n.tr(strings[52])
        Theme.Dark -> i18n.tr(strings[5])
        else -> i18n.tr(strings[19])
    }
    Column(
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The modifier chain is built first and handed to the inner Column through run. The
        // border, hover cursor and click area therefore cover only the card, not the label below.
        // Clicking an already selected item does nothing.
        Modifier
            .pointerHoverIcon(if (selected) PointerIcon.Default else PointerIcon.Hand)
            .selectable(
                selected = selected,
                interactionSource = remember { MutableInteractionSource() },
                indication = NoIndication,
                role = Role.RadioButton,
                onClick = { if (!selected) onClick(theme) }
            )
            .border(borderWidth.value.dp, state.value, RoundedCornerShape(ThemeItemCornerRadius))
            .size(ThemeItemWidth, ThemeItemHeight)
            .run {
                Column(
                    modifier = this,
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The top half is dark only for Dark, and the bottom half is dark for every
                    // theme except Light, so System previews light over dark.
                    ThemeItemPlaceholder(
                        top = true,
                        darkTheme = theme == Theme.Dark
                    )
                    ThemeItemPlaceholder(
                        top = false,
                        darkTheme = theme != Theme.Light
                    )
                }
            }
        Spacer(Modifier.height(1.unit))
        Label(label)
    }
}

/**
 * Card size and corner radius in jewel units. Each placeholder is half the card height minus 1 dp,
 * which leaves room for the border.
 */
private val ThemeItemWidth = 13.25.unit
private val ThemeItemHeight = 8.unit
private val ThemeItemCornerRadius = 1.unit
val ThemeItemSecondaryTextColor = FeatureColor(Color(0xFFB9B9B9), Color(0xFF989899))

// A line of the theme preview: an icon dot and a text bar.
@Composable
private fun ThemePreviewLine() {
    // RoundedCornerShape(50) makes the square a dot and gives the bar round ends.
    Box(Modifier.size(1.5.unit).background(ThemeItemSecondaryTextColor.current, RoundedCornerShape(50)))
    Box(Modifier.size(8.unit, 0.75.unit).background(ThemeItemSecondaryTextColor.current, RoundedCornerShape(50)))
}
