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
    View { `ComposableSingletons$KitchenSinkKt$1`()() }
}

@Composable
private fun ButtonRow(content: @Composable RowScope.() -> Unit) =
    Row(horizontalArrangement = Arrangement.spacedBy(2.unit), verticalAlignment = Alignment.CenterVertically, content = content)

/** Every piece of the kitchen sink, in source order. */
@Composable
fun Controls() = Column(verticalArrangement = Arrangement.spacedBy(2.unit)) {
    ButtonRow {
        ComposableSingletonsKitchenSink3(this)
        KitchenSinkLambda5(this)
        KitchenSinkLambda6(this)
        KitchenSinkLambda7(this)
    }
    ButtonRow { ToggleButtons() }
    ButtonRow { ComposableSingletonsKitchenSinkKt9(this) }
    ButtonRow {
        `ComposableSingletons$KitchenSinkKt$10`()(this)
        `ComposableSingletons$KitchenSinkKt$11`()(this)
    }
    ButtonRow { ComposableSingletonsKitchenSinkKt12(this) }
    ButtonRow {
        `ComposableSingletons$KitchenSinkKt$13`()(this)
        `ComposableSingletons$KitchenSinkKt$14`()(this)
    }
    ButtonRow(ComposableSingletonsKitchenSink17.content)
    ButtonRow(ComposableSingletonsKitchenSink18.content)
    ButtonRow { KitchenSink20(this) }
    ButtonRow(kitchenSinkInputSection)
    ButtonRow(ComposableSingletonsKitchenSinkKt22.content)
    ButtonRow(ComposableSingletonsKitchenSinkKt23.content)
    ButtonRow(ComposableSingletonsKitchenSinkKt24.content)
    ButtonRow(ComposableSingletonsKitchenSinkKt25.content)
    ButtonRow { ComposableSingletonsKitchenSink28(this) }
    ButtonRow(ComposableSingletons_KitchenSinkKt_34.`lambda-1`)
    ButtonRow(ComposableSingletons_KitchenSinkKt_35.`lambda-1`)
    ButtonRow { KitchenSinkRowContent(this) }
    ButtonRow { KitchenSinkIconContent() }
    ButtonRow { DialogAndSnackbarRow() }
    ButtonRow { ComposableSingletonsKitchenSinkKt43(this) }
    ButtonRow {
        ComposableSingletonsKitchenSinkKt44(this)
        ComposableSingletonsKitchenSinkKt45(this)
        ComposableSingletonsKitchenSinkKt46(this)
    }
    ButtonRow {
        KitchenSinkLambda47(this)
        KitchenSinkLambda48(this)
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
