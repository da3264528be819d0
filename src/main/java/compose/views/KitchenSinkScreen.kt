/*
 * Assembles the kitchen-sink screen. KitchenSink installs the back-navigation hotkey effect and
 * wraps the content in a View. Controls stacks ButtonRows in a column spaced 2 units apart, where
 * each row is spaced 2 units horizontally and centred vertically. Each row holds one demo widget,
 * invoked with the row's RowScope or passed as a stored content lambda. NavigateAction opens the
 * what's-new test screen, and the demo buttons get handlers that do nothing.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import components.layout.View
import compose.jewel.NavigateBackHotkeyEffect
import compose.navigation.Navigator
import jewel.unit
import navigation.Screen

/** The internal catalogue of the app's widgets (Screen.KitchenSink). */
@Composable
fun KitchenSink() {
    NavigateBackHotkeyEffect()
    // A new KitchenSinkContent is built on each composition and invoked right away. It renders
    // Controls.
    View { KitchenSinkContent()() }
}

/**
 * Every row gets the same spacing and alignment here, so callers pass only the content.
 */
@Composable
private fun ButtonRow(content: @Composable RowScope.() -> Unit) =
    Row(horizontalArrangement = Arrangement.spacedBy(2.unit), verticalAlignment = Alignment.CenterVertically, content = content)

/** Every piece of the kitchen sink, in source order. */
@Composable
fun Controls() = Column(verticalArrangement = Arrangement.spacedBy(2.unit)) {
    ButtonRow {
        // These widgets are objects whose invoke takes the RowScope, so this is passed explicitly.
        FocusableButton(this)
        PlainLinkButton(this)
        DisabledLinkButton(this)
        OutlineLinkButton(this)
    }
    ButtonRow { ToggleButtons() }
    ButtonRow { IconButtonGrid(this) }
    ButtonRow {
        // These are classes, so each composition builds an instance and then invokes it with the
        // row scope.
        PlainLabel()(this)
        LinkBesideLabel()(this)
    }
    ButtonRow { AvatarWithNameAndEmail(this) }
    ButtonRow {
        PlainLink()(this)
        ExternalTargetLink()(this)
    }
    // Toggles.content and the similar properties are RowScope lambdas passed directly as the row
    // content.
    ButtonRow(Toggles.content)
    ButtonRow(RadioButtons.content)
    ButtonRow { InputWithPreview(this) }
    // kitchenSinkInputSection already has the RowScope.() -> Unit type that ButtonRow expects, so
    // no wrapping lambda is needed.
    ButtonRow(kitchenSinkInputSection)
    ButtonRow(RequiredInput.content)
    ButtonRow(ButtonBetweenInputs.content)
    ButtonRow(DisabledInput.content)
    ButtonRow(ReadOnlyInput.content)
    ButtonRow { TestWhatsNewLink(this) }
    ButtonRow(ButtonBeforeTabs.content)
    ButtonRow(TabSwitchWithFiveTabs.content)
    ButtonRow { SelectAndDropdownRow(this) }
    ButtonRow { KitchenSinkIconContent() }
    ButtonRow { DialogAndSnackbarRow() }
    ButtonRow { ZebraWithThirdPartyLink(this) }
    ButtonRow {
        LeftTrioButton(this)
        MiddleTrioButton(this)
        RightTrioButton(this)
    }
    ButtonRow {
        DisabledDefaultButton(this)
        OutlineButton(this)
    }
}

/** The kitchen sink's navigation link: opens the internal what's-new test page. */
internal class NavigateAction(private val navigator: Navigator) : () -> Unit {
    /**
     * Each click creates a new Screen.TestWhatsNew and hands it to the navigator.
     */
    override fun invoke() = navigator.navigate(Screen.TestWhatsNew())
}

// The demo buttons do nothing.
internal object FocusableButtonAction : () -> Unit { override fun invoke() {} }
internal object PlainLinkButtonAction : () -> Unit { override fun invoke() {} }
internal object DisabledLinkButtonAction : () -> Unit { override fun invoke() {} }
internal object OutlineLinkButtonAction : () -> Unit { override fun invoke() {} }
/**
 * As objects, these handlers are single shared instances, so every composition passes the same
 * onClick value.
 */
internal object DisabledDefaultButtonAction : () -> Unit { override fun invoke() {} }
internal object OutlineButtonAction : () -> Unit { override fun invoke() {} }
internal object LeftTrioButtonAction : () -> Unit { override fun invoke() {} }
internal object MiddleTrioButtonAction : () -> Unit { override fun invoke() {} }
internal object RightTrioButtonAction : () -> Unit { override fun invoke() {} }
