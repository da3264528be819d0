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
    View { KitchenSinkContent()() }
}

@Composable
private fun ButtonRow(content: @Composable RowScope.() -> Unit) =
    Row(horizontalArrangement = Arrangement.spacedBy(2.unit), verticalAlignment = Alignment.CenterVertically, content = content)

/** Every piece of the kitchen sink, in source order. */
@Composable
fun Controls() = Column(verticalArrangement = Arrangement.spacedBy(2.unit)) {
    ButtonRow {
        FocusableButton(this)
        PlainLinkButton(this)
        DisabledLinkButton(this)
        OutlineLinkButton(this)
    }
    ButtonRow { ToggleButtons() }
    ButtonRow { IconButtonGrid(this) }
    ButtonRow {
        PlainLabel()(this)
        LinkBesideLabel()(this)
    }
    ButtonRow { AvatarWithNameAndEmail(this) }
    ButtonRow {
        PlainLink()(this)
        ExternalTargetLink()(this)
    }
    ButtonRow(Toggles.content)
    ButtonRow(RadioButtons.content)
    ButtonRow { InputWithPreview(this) }
    ButtonRow(kitchenSinkInputSection)
    ButtonRow(RequiredInput.content)
    ButtonRow(ButtonBetweenInputs.content)
    ButtonRow(DisabledInput.content)
    ButtonRow(ReadOnlyInput.content)
    ButtonRow { TestWhatsNewLink(this) }
    ButtonRow(ButtonBeforeTabs.`lambda-1`)
    ButtonRow(TabSwitchWithFiveTabs.`lambda-1`)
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
    override fun invoke() = navigator.navigate(Screen.TestWhatsNew())
}

// The demo buttons do nothing.
internal object ButtonAction3 : () -> Unit { override fun invoke() {} }
internal object KitchenSinkAction5 : () -> Unit { override fun invoke() {} }
internal object KitchenSinkAction6 : () -> Unit { override fun invoke() {} }
internal object KitchenSinkAction7 : () -> Unit { override fun invoke() {} }
internal object KitchenSinkAction47 : () -> Unit { override fun invoke() {} }
internal object KitchenSinkAction48 : () -> Unit { override fun invoke() {} }
internal object ComposableSingletonsKitchenSinkKt44Lambda : () -> Unit { override fun invoke() {} }
internal object ComposableSingletonsKitchenSinkKt45Lambda : () -> Unit { override fun invoke() {} }
internal object ComposableSingletonsKitchenSinkKt46Lambda : () -> Unit { override fun invoke() {} }
