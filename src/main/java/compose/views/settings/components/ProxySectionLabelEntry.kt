package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import compose.components.form.LabelEntry
import org.xnap.commons.i18n.I18n

internal class ProxySectionLabelEntry(private val i18n: I18n) : Function2<Composer, Int, Unit> {
    @Composable
    override fun invoke(composer: Composer, changed: Int) {
        val guard = controlFlags()
        if (changed and 11 != 2 || !composer.skipping) {
            LabelEntry(
                composableLambda(
                    composer, -819891874, true,
                    ProxySectionLabelContent(i18n)
                ) as Function3<RowScope, Composer, Int, Unit>,
                composer, 6
            )
            if (guard != null) {
                return
            }
        }
        composer.skipToGroupEnd()
    }
}
